/*
 * Stores, updates and reads one BCC address string per package id in a table keyed by package id.
 * The address is written as UTF-8 bytes into a binary column and decoded back to a String on read.
 * A null address is stored as SQL NULL using the driver type from
 * RDBMSDataSource.getBlobDataType(). The statements are closed by try-with-resources, and SQL or
 * encoding errors are wrapped in DAOException.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PackageBCCAddressDAOImpl
{
    private static final String TABLE = "dpa_package_bcc_address";
    
    /**
     * Always adds a new row. The method does not check whether the package id already has one.
     */
    protected static void insertBCCAddress(Connection con, String packageId, String bccAddress) throws DAOException
    {
        try(PreparedStatement ps = con.prepareStatement("insert into " + TABLE + " (package_id, bcc_address) values (?, ?)"))
        {
            int cnt = 0;
            
            ps.setString(++cnt, packageId);
            
            // SQL NULL needs an explicit type here, which is why the blob type is fetched instead
            // of passing null bytes.
            if (bccAddress == null)
                ps.setNull(++cnt, RDBMSDataSource.getBlobDataType());
            else
                ps.setBytes(++cnt, bccAddress.getBytes("UTF-8"));
         
            ps.executeUpdate();
        }
        catch(SQLException | UnsupportedEncodingException e)
        {
            throw new DAOException(e);
        }
    }
    
    /**
     * The parameters are bound in SQL order: the address first, then the package id. A package id
     * with no row changes nothing, since the update count is ignored. If several rows share the
     * id, all of them are updated.
     */
    protected static void updateBCCAddress(Connection con, String packageId, String bccAddress) throws DAOException
    {
        try(PreparedStatement ps = con.prepareStatement("update " + TABLE + " set bcc_address=? where package_id=?"))
        {
            int cnt = 0;
            
            if (bccAddress == null)
                ps.setNull(++cnt, RDBMSDataSource.getBlobDataType());
            else
                ps.setBytes(++cnt, bccAddress.getBytes("UTF-8"));
            
            ps.setString(++cnt, packageId);
            
            ps.executeUpdate();
        }
        catch(SQLException | UnsupportedEncodingException e)
        {
            throw new DAOException(e);
        }
    }
    
    protected static String getBCCAddress(Connection con, String packageId) throws DAOException
    {
        try(PreparedStatement ps = con.prepareStatement("select bcc_address from " + TABLE + " where package_id=?"))
        {
            ps.setString(1, packageId);
            
            ResultSet rs = ps.executeQuery();
            
            if (!rs.next())
                return null;
            
            byte[] bytes = rs.getBytes(1);
            
            // wasNull must be called after getBytes, because it reports on the column read last.
            if (rs.wasNull())
                return null;
            else
                return new String(bytes, "UTF-8");
        }
        catch(SQLException | UnsupportedEncodingException e)
        {
            throw new DAOException(e);
        }
    }
}
