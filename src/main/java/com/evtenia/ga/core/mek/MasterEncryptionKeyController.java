/*
 * Manages master encryption key persistence by opening a database connection for each call,
 * passing it to the DAO or the worker, and closing it in a finally block. The insert path gets its
 * connection with false and rolls it back on any failure, while the worker commits on success.
 * validateKeys decrypts each stored internal key and recomputes its fingerprint to find keys that
 * no longer match.
 */
package com.evtenia.ga.core.mek;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.hs1.registration.HS1RegistrationHelper;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyDAO;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyType;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyVO;
import com.evtenia.ga.service.ServiceException;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class MasterEncryptionKeyController {
	/**
	 * The worker writes the key row and the admin log and commits, all on one connection. Only
	 * after that connection is closed is the registration key read and saved again, so a failure
	 * there reports DAOException even though the key is already committed.
	 */
	protected static void insertMasterEncryptionKey(UserSession userSession, String alias, String source, MasterEncryptionKeyType type, String userID) throws DAOException {
		Connection conn = null;
		
		try {
			conn = RDBMSDataSource.getConnection(false);
			MasterEncryptionKeyWorker.insertMasterEncryptionKey(conn, userSession, alias, source, type, userID);
		} catch(Exception e) {
			// Any exception from the worker undoes the uncommitted insert and admin log before it
			// is wrapped, including the CryptoException thrown for a failed validation response.
			RDBMSDataSource.rollback(conn);
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		try {
			String key = HS1RegistrationHelper.getRegistrationKey();
			// The registration key is saved again only when it is non-empty.
			if (StringUtilities.isNotEmpty(key)) {
				HS1RegistrationHelper.saveRegistrationKey(userSession, key);
			}
		} catch (ServiceException e) {
			throw new DAOException(e);
		}
	}
	
	protected static MasterEncryptionKeyVO findMasterKey(String alias) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return MasterEncryptionKeyDAO.findMasterEncryptionKey(conn, alias);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Passes includeInternalKey as false together with an explicit type, and reuses the caller's
	 * open connection so that validateKeys needs only one connection.
	 */
	private static List<MasterEncryptionKeyVO> getMasterEncryptionKeys(Connection conn, MasterEncryptionKeyType type) throws DAOException {
		return MasterEncryptionKeyDAO.getMasterEncryptionKeys(conn, false, type);
	}
	
	protected static List<MasterEncryptionKeyVO> getMasterEncryptionKeys(boolean includeInternalKey) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			// Passes no type filter (null), unlike the private overload, so only
			// includeInternalKey is forwarded.
			return MasterEncryptionKeyDAO.getMasterEncryptionKeys(conn, includeInternalKey, null);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static boolean masterEncryptionKeyExists(String alias) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return MasterEncryptionKeyDAO.masterEncryptionKeyExists(conn, alias);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static int internalMasterEncryptionKeyCount() throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return MasterEncryptionKeyDAO.internalMasterEncryptionKeyCount(conn);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static String generateFingerprint(byte[] secret) throws NoSuchAlgorithmException, NoSuchProviderException, CryptoException {
		return MasterEncryptionKeyWorker.generateFingerprint(secret);
	}
	
	/**
	 * Each internal key is decrypted with the worker's getBytes value and fingerprinted again, and
	 * the alias is collected when the new fingerprint differs from the stored one. With no
	 * internal keys the result is empty. Crypto errors become DAOException, while DAOException
	 * from the DAO passes through unwrapped.
	 */
	protected static List<String> validateKeys() throws DAOException {
		Connection conn = null;
		List<String> aliases = new ArrayList<String>();
		try {
			conn = RDBMSDataSource.getConnection();
			List<MasterEncryptionKeyVO> keys = getMasterEncryptionKeys(conn, MasterEncryptionKeyType.INTERNAL);
			for (MasterEncryptionKeyVO key : keys)
			{
				byte[] fx32 = MasterEncryptionKeyWorker.getBytes();
				byte[] secret = AESEncryptor.getInstance().decryptMEK(key.getEncryptedMEK(), fx32);
				String fingerprint = generateFingerprint(secret);
				// The whole colon-separated hex string is compared, so a stored fingerprint must
				// have the exact format that generateFingerprint produces.
				if (!key.getFingerprint().equals(fingerprint)) {
					aliases.add(key.getAlias());
				}
			}
		}catch(NoSuchAlgorithmException | NoSuchProviderException | CryptoException e) {
			throw new DAOException(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return aliases;
	}
}
