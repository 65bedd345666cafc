/*
 * Reads, inserts and deletes rows of the ignored-package-file table over a connection supplied by
 * the caller. Each row holds a hash, a size and a name. The select and the insert both use the
 * column order hash, size, name, and the row mapper reads the columns by that position, so the
 * column list, the insert and the mapper must change together. Every SQLException is wrapped in a
 * DAOException, and every statement is closed in finally.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class IgnoredPackageFileDAOImpl
{
    private static final String TABLE_NAME = "dpa_ignored_package_file";
    /**
     * The order of these columns fixes the positions read in resultSetToIgnoredPackageFile: 1 is
     * the hash, 2 the size, 3 the name.
     */
    private static final String COLUMNS = "file_hash, file_size, file_name";

    /**
     * Loads every row with no filter. The result is an empty list when the table has no rows.
     */
    protected static List<IgnoredPackageFileVO> getIgnoredPackageFiles(Connection con) throws DAOException
    {
        Statement s = null;
        
        try
        {
            String sql = "select " + COLUMNS + " from " + TABLE_NAME;
            
            s = con.createStatement();
            
            ResultSet rs = s.executeQuery(sql);
            
            List<IgnoredPackageFileVO> files = new ArrayList<IgnoredPackageFileVO>(25);
            
            while(rs.next())
            {
                files.add(resultSetToIgnoredPackageFile(rs));
            }
            
            return files;
        }
        catch(SQLException sqle)
        {
            throw new DAOException(sqle);
        }
        finally
        {
            // Per JDBC, closing the statement also closes the ResultSet it produced.
            RDBMSDataSource.closeStatement(s);
        }
    }
    
    /**
     * Removes every row with this hash. A hash that matches no row is not an error; the update
     * count is ignored.
     */
    protected static void deleteIgnoredPackageFile(Connection con, String fileHash) throws DAOException
    {
        PreparedStatement ps = null;
        
        try
        {
            ps = con.prepareStatement("delete from " + TABLE_NAME + " where file_hash=?");
            ps.setString(1, fileHash);
            
            ps.executeUpdate();
        }
        catch(SQLException sqle)
        {
            throw new DAOException(sqle);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    protected static void insertIgnoredPackageFile(Connection con, IgnoredPackageFileVO vo) throws DAOException
    {
        PreparedStatement ps = null;
        
        try
        {
            ps = con.prepareStatement("insert into " + TABLE_NAME + "(file_hash, file_size, file_name) values (?, ?, ?)");
            
            int cnt = 0;
            
            // The pre-increment counter numbers the placeholders 1, 2 and 3 in the same order as
            // the insert's column list.
            ps.setString(++cnt, vo.getHash());
            ps.setLong(++cnt, vo.getSize());
            ps.setString(++cnt, vo.getName());
            
            ps.executeUpdate();
        }
        catch(SQLException sqle)
        {
            throw new DAOException(sqle);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    /**
     * Reads by position, not by column name, so it depends on the select listing hash, size and
     * name in that order.
     */
    private static IgnoredPackageFileVO resultSetToIgnoredPackageFile(ResultSet rs) throws SQLException
    {
        IgnoredPackageFileVO vo = new IgnoredPackageFileVO();
        int cnt = 0;
        
        vo.setHash(rs.getString(++cnt));
        vo.setSize(rs.getLong(++cnt));
        vo.setName(rs.getString(++cnt));
        
        return vo;
    }
}
