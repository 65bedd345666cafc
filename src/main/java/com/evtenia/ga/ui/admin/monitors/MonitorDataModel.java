/*
 * Supplies a PrimeFaces lazy table with one page of monitors at a time, fetched through MonitorAPI
 * with a system name and an active flag fixed at construction. PrimeFaces calls load on each page
 * change. Load stores the page size in the user's active-monitor preferences and adds the agent
 * and agent group ids when the console is in agent mode. It then fetches the page and the total
 * count. The page it returns becomes the wrapped data that getRowData searches when a row key
 * comes back from the view.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorDataModel extends LazyDataModel<MonitorVO> {

   
    private static final long serialVersionUID = 6046318312354690675L;
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorDataModel.class);
    private String system = null;
    private boolean active = false;

    public MonitorDataModel(String system, boolean active) {
        this.system = system;
        this.active = active;
    }

    @Override
    public MonitorVO getRowData(String key) {
        List<MonitorVO> queuedMonitors = getWrappedData();
        // Keys are monitor ids produced by getRowKey, and a non-numeric key throws
        // NumberFormatException. Only the page loaded last is searched, so an id that is not on
        // that page yields null.
        long idIn = Long.parseLong(key);
        for (MonitorVO monitor : queuedMonitors) {
            if (monitor.getId() == idIn) {
                return monitor;
            }
        }
        return null;
    }

    @Override
    public Object getRowKey(MonitorVO object) {
        return object.getId();
    }

    public List<MonitorVO> load(final int first, final int pageSize, final String sortField,
            final SortOrder sortOrder, final Map<String, Object> filters) {

        /*
         * Save page size to preferences
         */
        AdminClientUIUtilities.getUserPreferences().getActiveMonitorsPreferences()
                .setPageSizeElement(pageSize);

        List<MonitorVO> queuedMonitors = null;
        int totalRecords = 0;


        // Both ids stay 0 outside agent mode, and also when agent mode has no console session.
        int agentId = 0;
        int agentGroupId = 0;
        if (AdminClientUIUtilities.isAgentMode()) {
            AgentConsoleSession session = AdminClientUIUtilities.getAgentConsole();
            if (session != null) {
                agentId = session.getAgentId();
                agentGroupId = session.getAgentGroupId();
            }
        }
        
        /*
         * Retrieve monitors
         */
        try {
            // The flag goes in both as given and negated. Note that pageSize comes before first
            // here. first is the row offset, so first=20 with pageSize=10 asks for the third page
            // of ten.
            queuedMonitors = MonitorAPI.getActiveMonitors(AdminClientUIUtilities.getAdminUserSession(),
                    active, !active, system, pageSize, first, AdminClientUIUtilities.getSelectedDomains(), agentId, agentGroupId);
            // Runs only if the page query succeeded. If that query throws, the count is never
            // fetched, totalRecords stays 0 and load returns null.
            totalRecords = MonitorAPI.getActiveMonitorsCount(AdminClientUIUtilities.getAdminUserSession(),
                    active, !active, system, AdminClientUIUtilities.getSelectedDomains(), agentId, agentGroupId);
            
        } catch (NoDataFoundException nde) {
            /* no data found */
        } catch (DAOException dae) {
            LOGGER.error(dae.getMessage(), dae);
        }

        // The row count must be set on every call, including failures, so the paginator shows zero
        // pages rather than the previous total.
        setRowCount(totalRecords);

        return queuedMonitors;
    }


}
