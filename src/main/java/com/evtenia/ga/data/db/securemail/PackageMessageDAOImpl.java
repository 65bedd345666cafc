/*
 * Stores and reads the message text of a package in dpa_package_message, one row per package id.
 * The text is held as UTF-8 bytes in a blob column. When an EncryptionInfo is given, insertMessage
 * and updateMessage encrypt those bytes with an AES-256 CTR cipher built from its key and IV, and
 * getMessage decrypts them with the same key. Without an EncryptionInfo, the bytes are written and
 * read as plain UTF-8.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.Encryptor;
import com.evtenia.commons.crypto.StandardEncryptionEngine;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.crypto.Cipher;

public class PackageMessageDAOImpl {

    private static final String TABLE = "dpa_package_message";

    protected static void insertMessage(Connection con, String message, String packageId, EncryptionInfo ei) throws DAOException {

        try(PreparedStatement stmt = con.prepareStatement("insert into " + TABLE + " (package_id, message) values (?, ?)")) {

            int i = 0;
            stmt.setString(++i, packageId);

            // A null message is stored as SQL NULL with the data source's blob type, so getMessage
            // later returns it as an empty string.
            if (message == null)
                stmt.setNull(++i, RDBMSDataSource.getBlobDataType());
            else {

                byte[] bPayload = message.getBytes("UTF-8");
                if(ei == null) {
                    stmt.setBytes(++i, bPayload);
                }
                else {

                    try {

                        Cipher cipher = CryptoUtilities.getAES256CTRCipher(ei.getKey(), ei.getIv(), Cipher.ENCRYPT_MODE);
                        // The engine gets only an encrypting cipher, and its decrypt slot is null,
                        // because this path only writes.
                        StandardEncryptionEngine engine = new StandardEncryptionEngine(cipher, null);
                        Encryptor encryptor = new Encryptor(engine);

                        byte[] encBytePayload = encryptor.encryptFromBytes(bPayload);
                        stmt.setBytes(++i, encBytePayload);
                    }
                    catch (Exception e) {
                        // Any crypto failure, such as a bad key or IV, is rewrapped as a
                        // DAOException that keeps the original message.
                        throw new DAOException(e.getMessage(),e);
                    }
                }
            }

            stmt.executeUpdate();

        } catch (SQLException | UnsupportedEncodingException e) {

            throw new DAOException(e);
        }
    }

    protected static void updateMessage(Connection con, String message, String packageId, EncryptionInfo ei) throws DAOException {

        try(PreparedStatement stmt = con.prepareStatement("update " + TABLE + " set message=? where package_id=?")) {

            int i = 0;
            // Placeholders follow the SQL order: the message is parameter 1 and the package id is
            // parameter 2. The shared counter i keeps that order in every branch.
            if (message == null)
                stmt.setNull(++i, RDBMSDataSource.getBlobDataType());
            else {

                byte[] bPayload = message.getBytes("UTF-8");
                if(ei == null) {
                    stmt.setBytes(++i, bPayload);
                }
                else {

                    try {

                        Cipher cipher = CryptoUtilities.getAES256CTRCipher(ei.getKey(), ei.getIv(), Cipher.ENCRYPT_MODE);
                        StandardEncryptionEngine engine = new StandardEncryptionEngine(cipher, null);
                        Encryptor encryptor = new Encryptor(engine);

                        byte[] encBytePayload = encryptor.encryptFromBytes(bPayload);
                        stmt.setBytes(++i, encBytePayload);
                    }
                    catch (Exception e) {
                        throw new DAOException(e.getMessage(),e);
                    }
                }
            }

            stmt.setString(++i, packageId);
            // If no row has this package id, nothing changes and no error is raised, because the
            // row count is ignored.
            stmt.executeUpdate();

        } catch (SQLException | UnsupportedEncodingException e) {

            throw new DAOException(e);
        }
    }

    protected static String getMessage(Connection con, String packageId, EncryptionInfo ei) throws DAOException {

        try(PreparedStatement stmt = con.prepareStatement("select message" + " from " + TABLE + " where package_id=?")) {

            stmt.setString(1, packageId);
            ResultSet rs = stmt.executeQuery();
            // A missing row raises NoDataFoundException, but the catch of Throwable below wraps
            // it, so callers receive it inside a DAOException.
            if (!rs.next())
                throw new NoDataFoundException("No message found for id " + packageId);

            byte[] bEncMsg = rs.getBytes(1);
            // A NULL blob and a zero-length blob both come back as an empty string, never as null.
            if(bEncMsg == null || bEncMsg.length == 0)
                return "";

            String sMsg;
            if(ei == null) {
                sMsg = new String(bEncMsg, "UTF-8");
            }
            else {

                // The decrypt IV is built from the package id itself, parsed as a UUID and turned
                // into bytes. A package id that is not UUID text fails here with
                // IllegalArgumentException, which is wrapped below.
                byte[] baps = StringUtilities.asByteArray(UUID.fromString(packageId));
                Cipher cipher = CryptoUtilities.getAES256CTRCipher(ei.getKey(), baps, Cipher.DECRYPT_MODE);
                StandardEncryptionEngine engine = new StandardEncryptionEngine(null, cipher);
                Encryptor encryptor = new Encryptor(engine);
                byte[] bMsg = encryptor.decryptToBytes(bEncMsg);
                sMsg = new String(bMsg, "UTF-8");
            }
            return sMsg;

        } catch (Throwable e) {

            throw new DAOException(e);
        }
    }
}
