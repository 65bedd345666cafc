/*
 * Plain JDBC access to the dpa_dashboard table. Each method prepares one statement, binds its
 * values by position, runs it, and closes the statement in finally; errors come back wrapped in
 * DAOException. The insert and both selects share DASHBOARD_TABLE_FIELDS, and loadDashboardFields
 * reads result columns 1 to 9 in that same order. Reordering or extending the field list means
 * changing the insert bindings and that reader too.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DashboardDAOImpl {
    
    private static final String DASHBOARD_TABLE = "dpa_dashboard";
    /**
     * The column order here is the contract for the insert bindings and for loadDashboardFields.
     */
    private static final String DASHBOARD_TABLE_FIELDS =
        "dashboard_id, dashboard_name, shared,personal, layout, created_by, "+
        "created_on, modified_by, modified_on";
    
    /**
     * Nine placeholders, one per listed field.
     */
    private static final String INSERT_SQL =
        "insert into "+DASHBOARD_TABLE+
        "("+DASHBOARD_TABLE_FIELDS+") "+
        "values(?, ?, ?, ?, ?,?, ?, ?, ?)";
    
    private static final String DELETE_SQL = 
            "delete from "+DASHBOARD_TABLE+" where dashboard_id=?";
    
    private static final String GET_DETAILS_SQL = 
            "select "+DASHBOARD_TABLE_FIELDS+" from "+DASHBOARD_TABLE+" where dashboard_id=?";
    
    /**
     * Joins through the user link table and keeps rows linked to the given user or to -1. A
     * dashboard linked to both yields one row per matching link. Results sort by the stored shared
     * flag, then by name.
     */
    private static final String GET_DASHBOARDS_SQL = 
        "select dashboard."+DASHBOARD_TABLE_FIELDS+
        " from "+DASHBOARD_TABLE+" dashboard "+
        "inner join dpa_dashboard_user du on dashboard.dashboard_id=du.dashboard_id "+
        "where du.user_id=? or du.user_id=-1 "+
        "order by dashboard.shared asc,dashboard.dashboard_name";
    
    /**
     * The database supplies modified_on, and modified_by is stored lower-cased, unlike created_by
     * on insert.
     */
    private static final String UPDATE_LAYOUT_SQL = 
            "update "+DASHBOARD_TABLE+" set layout=?, modified_by=lower(?), modified_on=current_timestamp where dashboard_id=?";
    
    /**
     * Layout and the creation fields are left untouched.
     */
    private static final String UPDATE_SQL = 
            "update "+DASHBOARD_TABLE+" set dashboard_name=?, shared=?,personal=?, modified_by=lower(?), modified_on=current_timestamp where dashboard_id=?";
    
    
    protected static void insertDashboard(Connection connection,DashboardVO dashboard) throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            // The id is taken from the sequence named after the table and set on the VO before the
            // insert runs, so callers can read it afterwards.
            dashboard.setDashboardId(RDBMSDataSource.getNextIntForSequence(DASHBOARD_TABLE));
            
            pstmt = connection.prepareStatement(INSERT_SQL);
            
            // k counts up from 1 to 9 in the order of DASHBOARD_TABLE_FIELDS.
            int k=0;
            pstmt.setInt(++k, dashboard.getDashboardId());
            pstmt.setString(++k, dashboard.getName());
            // Booleans are stored as strings through RDBMSUtilities and read back with
            // getStringAsBoolean.
            pstmt.setString(++k, RDBMSUtilities.getBooleanAsString(dashboard.isShared()));
            pstmt.setString(++k, RDBMSUtilities.getBooleanAsString(dashboard.isPersonal()));
            pstmt.setInt(++k, dashboard.getLayout().getCode());
            pstmt.setString(++k, dashboard.getCreatedBy());
            pstmt.setTimestamp(++k, dashboard.getCreatedOn());
            pstmt.setString(++k, dashboard.getModifiedBy());
            pstmt.setTimestamp(++k, dashboard.getModifiedOn());
            
            pstmt.executeUpdate();
        } catch(Throwable e) { 
            throw new DAOException(e); 
        }
        finally { 
            RDBMSDataSource.closeStatement(pstmt); 
        }
    }
    
    
    protected static void deleteDashboard(Connection connection,int id) throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = connection.prepareStatement(DELETE_SQL);
            
            pstmt.setInt(1, id);
            pstmt.executeUpdate();
        } catch(Throwable t) { 
            throw new DAOException(t.getMessage(),t); 
        }
        finally { 
            RDBMSDataSource.closeStatement(pstmt); 
        }
    }
    
    protected static DashboardVO getDashboard(Connection connection,int id)
        throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = connection.prepareStatement(GET_DETAILS_SQL);
            
            int k=0;
            pstmt.setInt(++k, id);
            
            // The result set is not closed separately; under JDBC, closing the statement in
            // finally closes it.
            ResultSet rs=pstmt.executeQuery();
            
            // Only the first row is read; no row means NoDataFoundException.
            if(!rs.next())
                throw new NoDataFoundException();
            
            DashboardVO dVo=new DashboardVO();
            loadDashboardFields(rs,dVo);
            return dVo;
        } catch(SQLException e) { 
            throw new DAOException(e); 
        }
        finally { 
            RDBMSDataSource.closeStatement(pstmt); 
        }
    }
    
    /**
     * Returns an empty list when no dashboard matches.
     */
    protected static List<DashboardVO> getDashboards(Connection connection,int u)
        throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = connection.prepareStatement(GET_DASHBOARDS_SQL);
            
            int k=0;
            pstmt.setInt(++k, u);
            
            ResultSet rs=pstmt.executeQuery();
            List<DashboardVO> dashboards=new ArrayList<>();
            while(rs.next()) {
                DashboardVO dVo=new DashboardVO();
                loadDashboardFields(rs,dVo); 
                
                dashboards.add(dVo);
            }
            
            return dashboards;
        } catch(SQLException e) { 
            throw new DAOException(e); 
        }
        finally { 
            RDBMSDataSource.closeStatement(pstmt); 
        }
    }
    
    
    protected static void updateLayout(Connection connection,DashboardVO dashboard) throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = connection.prepareStatement(UPDATE_LAYOUT_SQL);
            
            int k=0;
            pstmt.setInt(++k, dashboard.getLayout().getCode());
            pstmt.setString(++k, dashboard.getModifiedBy());
            pstmt.setInt(++k, dashboard.getDashboardId());
            
            pstmt.executeUpdate();
        } catch(Throwable t) { 
            throw new DAOException(t); 
        }
        finally { 
            RDBMSDataSource.closeStatement(pstmt); 
        }
    }
    
    
    protected static void update(Connection connection,DashboardVO dashboard) throws DAOException {
        PreparedStatement pstmt = null;
        
        try {
            pstmt = connection.prepareStatement(UPDATE_SQL);
            
            int k=0;
            pstmt.setString(++k, dashboard.getName());
            pstmt.setString(++k, RDBMSUtilities.getBooleanAsString(dashboard.isShared()));
            pstmt.setString(++k, RDBMSUtilities.getBooleanAsString(dashboard.isPersonal()));
            pstmt.setString(++k, dashboard.getModifiedBy());
            pstmt.setInt(++k, dashboard.getDashboardId());
            
            pstmt.executeUpdate();
        } catch(Throwable t) { 
            throw new DAOException(t); 
        }
        finally { 
            RDBMSDataSource.closeStatement(pstmt); 
        }
    }
    
    
    /**
     * Reads result columns 1 to 9 in field-list order. An unknown layout code makes parse throw
     * IllegalArgumentException, which is not an SQLException and so is not wrapped by the callers'
     * catch.
     */
    private static void loadDashboardFields(ResultSet rs,DashboardVO dashboardVo) throws SQLException {
        int k=0;
        dashboardVo.setDashboardId(rs.getInt(++k));
        dashboardVo.setName(rs.getString(++k));
        dashboardVo.setShared(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
        dashboardVo.setPersonal(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
        dashboardVo.setLayout(DashboardLayoutType.parse(rs.getInt(++k)));
        dashboardVo.setCreatedBy(rs.getString(++k));
        dashboardVo.setCreatedOn(rs.getTimestamp(++k));
        dashboardVo.setModifiedBy(rs.getString(++k));
        dashboardVo.setModifiedOn(rs.getTimestamp(++k));
    }
    
    
}
