/*
 * Backs the monitor queue view by holding the chosen system name and building a MonitorDataModel
 * for it, always with the active flag false. getDataModel creates the model lazily.
 * loadQueuedMonitors replaces it whenever the user refreshes, the timer fires or the system filter
 * changes, and each replacement stamps lastRefreshed. The auto-refresh setting is read from the
 * user's queued-monitor preferences at construction and written back when the checkbox changes.
 * The system drop-down list is built once per form instance and then reused.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.QueuedMonitorsPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;

public class MonitorQueueForm implements Serializable {

   
    private static final long serialVersionUID = -1957460413959053030L;
    private MonitorDataModel dataModel = null;
    private DataTable dataTable = null;
    private boolean autoRefresh = false;
    private QueuedMonitorsPreferences preferences = null;
    /**
     * Milliseconds since the epoch of the last model rebuild. It is also set at construction,
     * before any model exists.
     */
    private long lastRefreshed = 0;
    private String selectedSystemName = null;
    private List<SelectItem> availableSystems = null;
    
    public MonitorQueueForm() {
        // The preferences object is kept so later page-size reads and auto-refresh writes go to
        // this same instance.
        preferences = AdminClientUIUtilities.getUserPreferences().getQueuedMonitorsPreferences();
        autoRefresh = preferences.getAutoRefreshElement();
        lastRefreshed = System.currentTimeMillis();
    }

    /**
     * @return the dataModel
     */
    public MonitorDataModel getDataModel() {
        // Building only when the field is null keeps one model, and the rows loaded into it,
        // across requests until a refresh replaces it.
        if (dataModel == null) {
            loadQueuedMonitors();
        }
        return dataModel;
    }

    /**
     * @param dataModel
     *        the dataModel to set
     */
    public void setDataModel(MonitorDataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * @return the dataTable
     */
    public DataTable getDataTable() {
        return dataTable;
    }

    /**
     * @param dataTable
     *        the dataTable to set
     */
    public void setDataTable(DataTable dataTable) {
        this.dataTable = dataTable;
    }

    public void loadQueuedMonitors() {
        // A fresh model is built instead of changing the old one, so the next table load uses the
        // current selectedSystemName. The active flag is always false here.
        dataModel = new MonitorDataModel(selectedSystemName, false);
        lastRefreshed = System.currentTimeMillis();
    }

    public String getPageSizes() {
        return preferences.getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize() {
        return preferences.getPageSizeElement();
    }

    public String refresh() {
        loadQueuedMonitors();

        // A null outcome keeps JSF on the current view.
        return null;
    }

    /**
     * @return the lastRefreshed
     */
    public long getLastRefreshed() {
        return lastRefreshed;
    }

    /**
     * @return the selectedSystemName
     */
    public String getSelectedSystemName() {
        return selectedSystemName;
    }

    /**
     * @param selectedSystemName
     *        the selectedSystemName to set
     */
    public void setSelectedSystemName(String selectedSystemName) {
        this.selectedSystemName = selectedSystemName;
    }

    
    public boolean isClusterModeEnabled() {
        return SystemInfo.isClusterEnabled();
    }

    /**
     * @return the autoRefresh
     */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * @param autoRefresh
     *        the autoRefresh to set
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void autoRefresh(ActionEvent event) {
        // Rebuilds the model for the timer tick, so the next table load fetches current rows.
        loadQueuedMonitors();
    }

    public void filterChanged() {
        loadQueuedMonitors();    
    }
    
    public void autoRefreshChanged(ActionEvent event) {
        // Only stores the current autoRefresh field in preferences. It does not rebuild the model.
        preferences.setAutoRefreshElement(autoRefresh);
    }

    public List<SelectItem> getAvailableSystems() {
        // The list is built on the first call only. Later calls return the cached list until a new
        // form instance is created.
        if (availableSystems == null) {
            availableSystems = new ArrayList<SelectItem>();

            List<ActiveSystemVO> systems = new ArrayList<ActiveSystemVO>();
            try {
                systems = SystemAPI.getActiveSystems(AdminClientUIUtilities.getAdminUserSession(), false);
            } catch (NoDataFoundException nde) {
                /* no data found */
            } catch (DAOException dae) {
               // A lookup failure is shown to the user, and the list still receives its leading
               // entry.
               UIUtilities.addError(dae);
            }

            // This entry is always first and is added even when the lookup fails or finds no
            // systems.
            SelectItem temp = new SelectItem("", "All Systems");
            availableSystems.add(temp);

            if (systems != null && systems.size() > 0) {
                for (ActiveSystemVO system : systems) {
                    // Each system's name is both value and label, so picking an entry sets
                    // selectedSystemName to that name.
                    temp = new SelectItem(system.getName(), system.getName());
                    availableSystems.add(temp);
                }
            }
        }

        return availableSystems;
    }
    
    
}
