/*
 * Stores and reads the "to" address text of a package in dpa_package_to_address, one row per
 * package id. The text is kept as UTF-8 bytes in a blob-typed column and decoded on read; nothing
 * here is encrypted.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PackageToAddressDAOImpl {

    private static final String TABLE = "dpa_package_to_address";

    protected static void insertToAddress(Connection con, String packageId, String toAddress) throws DAOException {

        try(PreparedStatement stmt = con.prepareStatement("insert into " + TABLE + " (package_id, to_address) values (?, ?)")) {

            int i = 0;
            stmt.setString(++i, packageId);

            // A null address becomes SQL NULL with the data source's blob type, and getToAddress
            // reports it as null.
            if(toAddress == null)
                stmt.setNull(++i, RDBMSDataSource.getBlobDataType());
            else
                stmt.setBytes(++i, toAddress.getBytes("UTF-8"));

            stmt.executeUpdate();

        } catch (SQLException | UnsupportedEncodingException e) {

            throw new DAOException(e);
        }
    }

    protected static void updateToAddress(Connection con, String packageId, String toAddress) throws DAOException {

        try(PreparedStatement stmt = con.prepareStatement("update " + TABLE + " set to_address=? where package_id=?")) {

            int i = 0;
            if(toAddress == null)
                stmt.setNull(++i, RDBMSDataSource.getBlobDataType());
            else
                stmt.setBytes(++i, toAddress.getBytes("UTF-8"));

            // The address is parameter 1 and the package id is parameter 2, in SQL order. A
            // package id with no row updates nothing and raises no error.
            stmt.setString(++i, packageId);
            stmt.executeUpdate();

        } catch (SQLException | UnsupportedEncodingException e) {

            throw new DAOException(e);
        }
    }

    protected static String getToAddress(Connection con, String packageId) throws DAOException {

        try(PreparedStatement stmt = con.prepareStatement("select to_address" + " from " + TABLE + " where package_id=?")) {

            stmt.setString(1, packageId);
            ResultSet rs = stmt.executeQuery();
            // A package with no row raises NoDataFoundException, while a row whose address is NULL
            // returns null, so callers can tell the two cases apart.
            if (!rs.next())
                throw new NoDataFoundException("No to addresses found for id " + packageId);

            byte[] b = rs.getBytes(1);
            // wasNull is checked right after getBytes, as JDBC requires, to tell SQL NULL apart
            // from a zero-length value.
            if(rs.wasNull())
               return null;

            return new String(b, "UTF-8");

        } catch (SQLException | UnsupportedEncodingException e) {

            throw new DAOException(e);
        }
    }
}
