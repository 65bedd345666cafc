/*
 * Static JDBC helpers over dpa_dashboard_column, where each row places one gadget on a dashboard
 * at a column number and an index within that column. The methods insert, delete, reorder and
 * count these rows and rebuild them into DashboardColumnVO objects, always on a Connection the
 * caller supplies. Each passes its statement to RDBMSDataSource.closeStatement in a finally block.
 * Every failure leaves as DAOException except in loadColumns, which wraps only SQLException.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Implementation class for the DashboardColumn DAO
 *
 */
public class DashboardColumnDAOImpl 
{
    private static final String DASHBOARD_COLUMN_TABLE = "dpa_dashboard_column";
    /**
     * This order fixes both the insert placeholders and the column positions read back in
     * loadColumns.
     */
    private static final String DASHBOARD_COLUMN_TABLE_FIELDS = "dashboard_id, column_num, gadget_id, gadget_index";
    
    private static final String INSERT_SQL =
        "insert into " + DASHBOARD_COLUMN_TABLE + "(" + DASHBOARD_COLUMN_TABLE_FIELDS + ") values(?, ?, ?, ?)";
    
    /**
     * Same statement text as INSERT_SQL; insertColumnGadget binds raw ints where insertColumn
     * reads them from a DashboardColumnGadgetVO.
     */
    private static final String INSERT_GADGET_SQL =
        "insert into " + DASHBOARD_COLUMN_TABLE + "(" + DASHBOARD_COLUMN_TABLE_FIELDS + ") values(?, ?, ?, ?)";
    
    /**
     * Clears every gadget in one column of one dashboard.
     */
    private static final String DELETE_SQL =
        "delete from " + DASHBOARD_COLUMN_TABLE + " where dashboard_id=? and column_num=?";
    
    private static final String DELETE_GADGET_SQL =
        "delete from " + DASHBOARD_COLUMN_TABLE + " where dashboard_id=? and column_num=? and gadget_id=?";

    /**
     * Ordering by column and then gadget_index lets loadColumns append gadgets to each column in
     * display order.
     */
    private static final String GET_COLUMNS_SQL =
        "select " + DASHBOARD_COLUMN_TABLE_FIELDS + " from " + DASHBOARD_COLUMN_TABLE + 
        " where dashboard_id=? order by column_num asc, gadget_index asc";
    
    /**
     * Counts gadget rows across all columns of the dashboard.
     */
    private static final String GET_GADGET_COUNT_SQL =
        "select count(*) from " + DASHBOARD_COLUMN_TABLE + " where dashboard_id=?";

    /**
     * Matches rows by gadget_id alone, so the index is set on every row with that gadget id,
     * whatever its dashboard or column.
     */
    private static final String UPDATE_GADGET_ORDER_SQL =
        "update " + DASHBOARD_COLUMN_TABLE + " set gadget_index=? where gadget_id=?";
    
    /**
     * Insert a dashboard column gadget
     * @param conn
     * @param dshbrdId
     * @param columnNumber
     * @param gadget
     * @throws DAOException
     */
    protected static void insertColumn(Connection conn, int dshbrdId, int columnNumber, DashboardColumnGadgetVO gadget) throws DAOException 
    {
        PreparedStatement ps = null;        
        
        try 
        {
            ps = conn.prepareStatement(DashboardColumnDAOImpl.INSERT_SQL);
            int i=0;
            
            ps.setInt(++i, dshbrdId);
            ps.setInt(++i, columnNumber);
            ps.setInt(++i, gadget.getGadgetId());
            // gadget_index is stored as given; nothing here shifts other gadgets to make room.
            ps.setInt(++i, gadget.getGadgetIndex());
            
            ps.executeUpdate();
        }
        catch(Throwable th) 
        {
            // Catching Throwable means runtime failures, such as a NullPointerException from a
            // null gadget, also surface as DAOException.
            throw new DAOException(th);
        } finally 
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    /**
     * Insert a dashboard column gadget
     * @param conn
     * @param dshbrdId
     * @param columnNumber
     * @param gadgetId
     * @param gadegetIndex
     * @throws DAOException
     */
    protected static void insertColumnGadget(Connection conn, int dshbrdId, int columnNumber, int gadgetId, int gadegetIndex) throws DAOException 
    {
        PreparedStatement ps = null;        
        
        try 
        {
            ps = conn.prepareStatement(DashboardColumnDAOImpl.INSERT_GADGET_SQL);
            int i=0;
            
            ps.setInt(++i, dshbrdId);
            ps.setInt(++i, columnNumber);
            ps.setInt(++i, gadgetId);
            ps.setInt(++i, gadegetIndex);
            
            ps.executeUpdate();
        }
        catch(Throwable th) {
            throw new DAOException(th);
        } finally 
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    /**
     * Delete a dashboard column gadget
     * 
     * @param conn
     * @param dashboardId
     * @param columnNumber
     * @param gadgetId
     * @throws DAOException
     */
    protected static void deleteColumnGadget(Connection conn, int dashboardId, int columnNumber, int gadgetId) throws DAOException
    {
        PreparedStatement ps = null;
        
        try 
        {
            ps = conn.prepareStatement(DashboardColumnDAOImpl.DELETE_GADGET_SQL);
            // Positions 1 to 3 follow the placeholder order dashboard_id, column_num, gadget_id.
            ps.setInt(1, dashboardId);
            ps.setInt(2, columnNumber);
            ps.setInt(3, gadgetId);
            ps.executeUpdate();
        }
        catch(Throwable th) 
        {
            throw new DAOException(th.getMessage(), th);
        } 
        finally 
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    /**
     * Delete a dashboard column
     * 
     * @param conn
     * @param dashboardId
     * @param columnNumber
     * @throws DAOException
     */
    protected static void deleteColumn(Connection conn, int dashboardId, int columnNumber) throws DAOException 
    {
        PreparedStatement ps = null;
        
        try 
        {
            ps = conn.prepareStatement(DashboardColumnDAOImpl.DELETE_SQL);
            ps.setInt(1, dashboardId);
            ps.setInt(2, columnNumber);
            ps.executeUpdate();
        }
        catch(Throwable th) 
        {
            throw new DAOException(th.getMessage(), th);
        } 
        finally 
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    /**
     * Update the column gadget order
     * 
     * @param conn
     * @param gadgetId
     * @param order
     * @throws DAOException
     */
    protected static void updateGadgetOrder(Connection conn, int gadgetId, int order) throws DAOException 
    {
        PreparedStatement ps = null;        
        
        try 
        {
            ps = conn.prepareStatement(DashboardColumnDAOImpl.UPDATE_GADGET_ORDER_SQL);
            int i=0;
            ps.setInt(++i, order);
            ps.setInt(++i, gadgetId);
            // Zero rows updated is not reported as an error.
            ps.executeUpdate();
        }
        catch(Throwable th) 
        {
            throw new DAOException(th);
        } 
        finally 
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    /**
     * Get the column gadget count
     * 
     * @param conn
     * @param dashboardId
     * @return int
     * @throws DAOException
     */
    protected static int getGadgetCount(Connection conn, int dashboardId) throws DAOException 
    {
        int count = 0;
        PreparedStatement ps = null;
        try 
        {
            ps = conn.prepareStatement(DashboardColumnDAOImpl.GET_GADGET_COUNT_SQL);
            int i = 0;
            ps.setInt(++i, dashboardId);
            ResultSet rs = ps.executeQuery();
            // count(*) returns one row even for an unknown dashboard, giving 0; count also stays 0
            // if no row comes back.
            if ( rs.next() ) 
            {
                count = rs.getInt(1);
            }
        }
        catch(Throwable th) 
        {
            throw new DAOException(th);
        } 
        finally 
        {
            RDBMSDataSource.closeStatement(ps);
        }
        
        return count;
    }
    
    /**
     * Load all columns for this dashboard.
     * 
     * @param conn
     * @param dashboardId
     * @param dashboardColumns
     * @throws DAOException
     */
    protected static void loadColumns(Connection conn, int dashboardId, List<DashboardColumnVO> dashboardColumns) throws DAOException 
    {
        PreparedStatement ps = null;
        
        try 
        {
            ps = conn.prepareStatement(DashboardColumnDAOImpl.GET_COLUMNS_SQL);
            int i = 0;
            ps.setInt(++i, dashboardId);
            ResultSet rs = ps.executeQuery();
            
            while (rs.next()) {
                // i restarts for each row so the columns are read in DASHBOARD_COLUMN_TABLE_FIELDS
                // order, the first read only advancing past dashboard_id.
                i = 0;
                // dashboard id column, not needed here
                rs.getInt(++i);
                int colNum = rs.getInt(++i);
                int gadId = rs.getInt(++i);
                int index = rs.getInt(++i);
                
                // column_num is used as a list index, so dashboardColumns must already hold an
                // entry at every stored column number; rows with column_num 0 to 2 need at least
                // three entries. An IndexOutOfBoundsException is not an SQLException and so
                // escapes unwrapped.
                DashboardColumnVO dshbrdColVo = dashboardColumns.get(colNum);
                DashboardColumnGadgetVO gadgetVO = new DashboardColumnGadgetVO();
                gadgetVO.setGadgetId(gadId);
                gadgetVO.setGadgetIndex(index);
                // addGadget creates the column's gadget list on first use, so columns without rows
                // keep whatever list they had.
                dshbrdColVo.addGadget(gadgetVO);
            }
        }
        catch(SQLException th) 
        {
            // Only SQLException is wrapped here, unlike the other methods, which catch Throwable.
            throw new DAOException(th);
        } 
        finally 
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
}
