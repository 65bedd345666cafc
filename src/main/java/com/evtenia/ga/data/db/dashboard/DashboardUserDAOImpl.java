/*
 * JDBC access to the dpa_dashboard_user link table: add a dashboard-user link, remove one, or
 * reassign a dashboard's links. Each method prepares one statement, binds by position, runs it,
 * closes it in finally, and wraps any Throwable in DAOException.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class DashboardUserDAOImpl {
    
    /**
     * Protected rather than private, so code in the same package can name the table.
     */
    protected static final String DASHBOARD_USER_TABLE = "dpa_dashboard_user";
    private static final String DASHBOARD_USER_TABLE_FIELDS =
        "dashboard_id, user_id";
    
    private static final String INSERT_SQL =
        "insert into "+DASHBOARD_USER_TABLE+
        "("+DASHBOARD_USER_TABLE_FIELDS+") "+
        "values(?, ?)";
    
    private static final String DELETE_USER_SQL =
        "delete from "+DASHBOARD_USER_TABLE+" "+
        "where dashboard_id=? and user_id=?";
    
    /**
     * Filters on dashboard_id alone, so every link row of the dashboard moves to the new user.
     */
    private static final String UPDATE_USER_SQL =
        "update "+DASHBOARD_USER_TABLE+" "+
        "set user_id = ? "+
        "where dashboard_id=?";
    
    
    /**
     * A user id of -1 makes the dashboard match for every user in the dashboard list query.
     */
    protected static void insertUser(Connection c,int dashboardId,int userId) throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = c.prepareStatement(INSERT_SQL);
            
            int k=0;
            pstmt.setInt(++k, dashboardId);
            pstmt.setInt(++k, userId);
            
            pstmt.executeUpdate();
        }
        catch(Throwable t) { throw new DAOException(t); }
        finally { RDBMSDataSource.closeStatement(pstmt); }
    }
    
    /**
     * Removes only the one dashboard-user pair; other links of the same dashboard stay.
     */
    protected static void deleteUser(Connection c,int dashboardId,int userId)
        throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = c.prepareStatement(DELETE_USER_SQL);
            
            int k=0;
            pstmt.setInt(++k, dashboardId);
            pstmt.setInt(++k, userId);
            
            pstmt.executeUpdate();
        } 
        catch(Throwable t) { throw new DAOException(t.getMessage(),t); }
        finally { RDBMSDataSource.closeStatement(pstmt); }
    }
    
    
    protected static void updateUser(Connection c,int dashboardId,int userId) throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = c.prepareStatement(UPDATE_USER_SQL);
            
            int k=0;
            // The user id binds first because SET comes before WHERE in the statement.
            pstmt.setInt(++k, userId);
            pstmt.setInt(++k, dashboardId);
            
            pstmt.executeUpdate();
        } catch(Throwable t) { throw new DAOException(t.getMessage(),t); }
        finally { RDBMSDataSource.closeStatement(pstmt); }
    }
     
}
