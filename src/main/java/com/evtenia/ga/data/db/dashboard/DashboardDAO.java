/*
 * Static entry point for dashboard persistence: each method hands the caller's Connection to the
 * dashboard, column, user, gadget and gadget-setting helpers, and none of them commits or rolls
 * back. Most methods are one-line delegations. The composite ones set the order of writes.
 * createUserDefaultDashboard inserts the dashboard, then its gadgets, then one column-gadget row
 * per placement, then the owner link. getDashboard builds empty columns from the stored layout and
 * then fills them, and the gadget methods keep a gadget row and its setting rows together.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.ui.admin.dashboard.DashboardUtilities;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DashboardDAO {
    
    /**
     * Returns the dashboards linked to the user or to user id -1, with no columns filled in; only
     * getDashboard loads columns.
     */
    public static List<DashboardVO> getDashboards(Connection connection,int userId) throws DAOException {
        return DashboardDAOImpl.getDashboards(connection, userId);
    }
    
    /**
     * Builds a personal two-column dashboard for a new user and writes it out. Later steps read
     * ids assigned by earlier inserts, so the order of writes matters. Nothing is undone here if a
     * step fails partway.
     */
    public static DashboardVO createUserDefaultDashboard(Connection connection,int userId,String user) 
        throws DAOException, InstantiationException, IllegalAccessException {
        
        // A single timestamp is shared by the created and modified fields, so both start equal.
        Timestamp sqlTimestamp=new Timestamp(System.currentTimeMillis());
        
        DashboardVO dashboard =new DashboardVO();
        dashboard.setName("My Dashboard");
        dashboard.setPersonal(true);
        // TWO_FULL has a column count of 2, which matches the two columns built below;
        // getDashboard later rebuilds columns from this count.
        dashboard.setLayout(DashboardLayoutType.TWO_FULL);
        dashboard.setCreatedBy(user);
        dashboard.setCreatedOn(sqlTimestamp);
        dashboard.setModifiedBy(user);
        dashboard.setModifiedOn(sqlTimestamp);
        
        // Must run before the columns are built: insertDashboard assigns the dashboard id from a
        // sequence, and the column and user rows read it through getDashboardId.
        DashboardDAOImpl.insertDashboard(connection, dashboard);
        
        // Each gadget row and its settings are written before any column row, because the column
        // rows below read each gadget's id after insertGadget has run.
        GadgetVO gadget1 = DashboardUtilities.createGadget(GadgetType.GETTING_STARTED, user);
        insertGadget(connection, gadget1);
        
        GadgetVO gadget2 = DashboardUtilities.createGadget(GadgetType.QUICK_LINKS, user);
        insertGadget(connection, gadget2);
        
        GadgetVO gadget3 = DashboardUtilities.createGadget(GadgetType.NEWS, user);
        insertGadget(connection, gadget3);

        GadgetVO gadget4 = DashboardUtilities.createGadget(GadgetType.MANAGE_SERVICES, user);
        insertGadget(connection, gadget4);

        GadgetVO gadget5 = DashboardUtilities.createGadget(GadgetType.SERVICESTATISTICS, user);
        insertGadget(connection, gadget5);
        
        GadgetVO gadget6 = DashboardUtilities.createGadget(GadgetType.JOB_STATS, user);
        insertGadget(connection, gadget6);
        
        
        // Column 0 holds GETTING_STARTED at index 0 and NEWS at index 1.
        DashboardColumnVO column1 =new DashboardColumnVO();
        column1.setColumnNumber(0);
        column1.setDashboardId(dashboard.getDashboardId());
        
        List<DashboardColumnGadgetVO> gadgetList=new ArrayList<>();
        // Starts at -1 so the pre-increment gives the first gadget index 0.
        int gadgetIndex=-1;
        DashboardColumnGadgetVO columnGadget=new DashboardColumnGadgetVO();
        columnGadget.setGadgetId(gadget1.getGadgetId());
        columnGadget.setGadgetIndex(++gadgetIndex);
        gadgetList.add(columnGadget);
        
        
        columnGadget=new DashboardColumnGadgetVO();
        columnGadget.setGadgetId(gadget3.getGadgetId());
        columnGadget.setGadgetIndex(++gadgetIndex);
        gadgetList.add(columnGadget);
        
        column1.setGadgets(gadgetList);
        
        // Column 1 holds QUICK_LINKS, MANAGE_SERVICES, SERVICESTATISTICS and JOB_STATS at indexes
        // 0 to 3.
        DashboardColumnVO column2 =new DashboardColumnVO();
        column2.setColumnNumber(1);
        column2.setDashboardId(dashboard.getDashboardId());
        
        gadgetList=new ArrayList<>();
        // Indexes are positions within one column, so the counter restarts for each column.
        gadgetIndex=-1;
        columnGadget=new DashboardColumnGadgetVO();
        columnGadget.setGadgetId(gadget2.getGadgetId());
        columnGadget.setGadgetIndex(++gadgetIndex);
        gadgetList.add(columnGadget);
        
        
        columnGadget=new DashboardColumnGadgetVO();
        columnGadget.setGadgetId(gadget4.getGadgetId());
        columnGadget.setGadgetIndex(++gadgetIndex);
        gadgetList.add(columnGadget);
        
        columnGadget=new DashboardColumnGadgetVO();
        columnGadget.setGadgetId(gadget5.getGadgetId());
        columnGadget.setGadgetIndex(++gadgetIndex);
        gadgetList.add(columnGadget);
        
        columnGadget=new DashboardColumnGadgetVO();
        columnGadget.setGadgetId(gadget6.getGadgetId());
        columnGadget.setGadgetIndex(++gadgetIndex);
        gadgetList.add(columnGadget);
        
        column2.setGadgets(gadgetList);
        
        List<DashboardColumnVO> columns=new ArrayList<>();
        columns.add(column1);
        columns.add(column2);
        dashboard.setColumns(columns);
        
        // Writes one row per placed gadget, giving 2 + 4 = 6 rows here; a column with no gadgets
        // would write nothing.
        for(DashboardColumnVO column : columns) {
            for(DashboardColumnGadgetVO gg : column.getGadgets()) {
                DashboardColumnDAOImpl.insertColumn(connection,
                                                    dashboard.getDashboardId(), 
                                                    column.getColumnNumber(), 
                                                    gg);
            }
        }
        
        // Links the dashboard to its owner; getDashboards finds dashboards only through this link.
        DashboardUserDAOImpl.insertUser(connection, dashboard.getDashboardId(), userId);
        
        return dashboard;
    }
    
    /**
     * Loads one dashboard with its columns. A missing id fails inside
     * DashboardDAOImpl.getDashboard before any column is built.
     */
    public static DashboardVO getDashboard(Connection connection,int id) throws DAOException {
        DashboardVO dashboard =DashboardDAOImpl.getDashboard(connection, id);
        
        List<DashboardColumnVO> columns=new ArrayList<>();
        DashboardColumnVO column;
        // One empty column per layout column, numbered from 0. For example, THREE_FULL gives
        // columns 0, 1 and 2.
        for(int t=0;t<dashboard.getLayout().getColumnCount();t++) {
            
            column=new DashboardColumnVO();
            column.setColumnNumber(t);
            column.setDashboardId(dashboard.getDashboardId());
            column.setGadgets(new ArrayList<>());
            
            columns.add(column);
        }
        
        
        // Fills the prebuilt columns in place, so the list must already hold every column the
        // layout allows.
        DashboardColumnDAOImpl.loadColumns(connection,id,columns);
        dashboard.setColumns(columns);
        
        return dashboard;
    }
    
    /**
     * Replaces all of a gadget's settings: it deletes the old rows and inserts one row per map
     * entry. A key dropped from the map disappears, and an empty map leaves the gadget with no
     * settings.
     */
    public static void updateGadget(Connection connection,GadgetVO gadget) throws DAOException {
        GadgetDAOImpl.updateGadget(connection, gadget);
        
        // Deleting first keeps the reinserted keys from clashing with, or leaving behind, earlier
        // rows.
        GadgetSettingDAOImpl.deleteSettings(connection, gadget.getGadgetId());
        
        Map<String,String> settings=gadget.getSettingsMap();
        Set<String> keys=settings.keySet();
        
        for(String key : keys) {
            String value=settings.get(key);
            GadgetSettingDAOImpl.insertSetting(connection,
                                                gadget.getGadgetId(), 
                                                gadget.getType().getCode(), 
                                                key, 
                                                value);
        }
    }
    
    public static void updateLayout(Connection connection,DashboardVO dashboard) throws DAOException {
        DashboardDAOImpl.updateLayout(connection, dashboard);
    }
    
    public static void deleteColumn(Connection connection,int dashboardId,int columnId) throws DAOException {
        DashboardColumnDAOImpl.deleteColumn(connection, dashboardId, columnId);
    }
    
    public static void insertColumnGadget(Connection connection,int gadgetId,int columnId,int dashboardId,int gadgetIndex) throws DAOException {
        DashboardColumnDAOImpl.insertColumnGadget(connection, gadgetId, columnId, dashboardId, gadgetIndex);
    }
    
    /**
     * The settings map on the returned gadget is replaced by the stored settings.
     */
    public static GadgetVO getGadget(Connection connection,int gadgetId)
        throws DAOException, InstantiationException, IllegalAccessException {
        
        GadgetVO gadget=GadgetDAOImpl.getGadget(connection, gadgetId);
        Map<String, String> settings = GadgetSettingDAOImpl.getSettings(connection, gadgetId);
        gadget.setSettingsMap(settings);
        
        return gadget;
    }
    
    public static void deleteColumnGadget(Connection connection,int dashboardId,int columnId,int gadgetId) throws DAOException {
        DashboardColumnDAOImpl.deleteColumnGadget(connection, dashboardId, columnId, gadgetId);
    }
    
    public static void updateGadgetOrder(Connection connection,int gadgetId,int order) throws DAOException {
        DashboardColumnDAOImpl.updateGadgetOrder(connection, gadgetId, order);
    }
    
   
    public static int getGadgetCount(Connection connection,int dashboardId) throws DAOException {
        return DashboardColumnDAOImpl.getGadgetCount(connection, dashboardId);
    }
    
    /**
     * Inserts the gadget row first, then one setting row per map entry tagged with the gadget's
     * type code. The settings rows read the id set on the gadget by that first insert.
     */
    public static void insertGadget(Connection connection,GadgetVO gadget) throws DAOException {
        
        GadgetDAOImpl.insertGadget(connection, gadget);
        
        Map<String,String> settings=gadget.getSettingsMap();
        Set<String> keys=settings.keySet();
        
        for(String key : keys){
            String value=settings.get(key);
            GadgetSettingDAOImpl.insertSetting(connection, gadget.getGadgetId(),gadget.getType().getCode(), key, value);
        }
    }
    
    public static void deleteGadget(Connection connection,int gadgetId) throws DAOException {
        GadgetDAOImpl.deleteGadget(connection, gadgetId);
    }
    
    /**
     * The int parameter is the dashboard id.
     */
    public static void deleteDashboard(Connection connection,int dashboard) throws DAOException {
        DashboardDAOImpl.deleteDashboard(connection, dashboard);
    }
    
    public static void insertDashboard(Connection connection,DashboardVO dashboard) throws DAOException {
        DashboardDAOImpl.insertDashboard(connection, dashboard);
    }

    /**
     * Adds a dashboard-user link, the same write that createUserDefaultDashboard makes for the
     * owner.
     */
    public static void associateUser(Connection connection,int dashboardId,int userId) throws DAOException {
        DashboardUserDAOImpl.insertUser(connection, dashboardId, userId);
    }
    
    /**
     * Writes the name and the shared and personal flags only; the layout changes only through
     * updateLayout.
     */
    public static void update(Connection connection,DashboardVO dashboard) throws DAOException {
        DashboardDAOImpl.update(connection, dashboard);
    }
    
    /**
     * Reassigns every user link of the dashboard to the given user.
     */
    public static void updateUser(Connection connection,int dashboardId,int userId) throws DAOException {
        DashboardUserDAOImpl.updateUser(connection, dashboardId, userId);
    }
}
