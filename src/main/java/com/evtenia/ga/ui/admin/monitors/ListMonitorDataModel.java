/*
 * Supplies monitor rows page by page to a PrimeFaces lazy data table. On each load it saves the
 * sort column, sort order and page size to the user's ListMonitorsPreferences. It then queries
 * MonitorAPI with the filters, the agent console's system and group in agent mode, and the
 * selected domains. Row selection resolves keys by matching monitor ids within the currently
 * loaded page.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ListMonitorsPreferences;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.data.db.monitors.MonitorSearchRequest;
import com.evtenia.ga.data.db.monitors.MonitorSearchResponse;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListMonitorDataModel extends LazyDataModel<MonitorVO> {
	private static final long serialVersionUID = 3390661739620284107L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ListMonitorDataModel.class);

	private List<BaseFilter> filters = null;

	public ListMonitorDataModel(final List<BaseFilter> filters) {
		this.filters = filters;
	}

	@Override
	public MonitorVO getRowData(String rowKey) {
		// Searches only the rows of the loaded page, so a key from another page returns null; a
		// non-numeric key throws NumberFormatException.
		List<MonitorVO> list = getWrappedData();
		int id = Integer.parseInt(rowKey);

		for (MonitorVO vo : list) {
			if (vo.getId() == id) {
				return vo;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(MonitorVO vo) {
		// The monitor id serves as the row key, which getRowData parses back into an int.
		return vo.getId();
	}

	public List<MonitorVO> load(int first, int pageSize, String sortBy, SortOrder sortOrder,
			Map<String, Object> arg4) {

		// Preferences are saved before the query, so the user's sort and page size are kept even
		// if the query fails.
		ListMonitorsPreferences prefs = AdminClientUIUtilities.getUserPreferences().getListMonitorsPreferences();
		prefs.setSortColumnElement(sortBy);

		String order = null;
		// Any order other than DESCENDING, including UNSORTED or null, becomes "asc".
		if (SortOrder.DESCENDING.equals(sortOrder)) {
			order = "desc";
		} else {
			order = "asc";
		}
		prefs.setSortOrderElement(order);
		prefs.setPageSizeElement(pageSize);

		List<MonitorVO> data = new ArrayList<MonitorVO>(10);
		int totalRecords = 0;

		try {
			// Both ids stay 0 outside agent mode or when there is no agent console.
			int systemId = 0;
			int agentGroupId = 0;

			if (AdminClientUIUtilities.isAgentMode()) {
				AgentConsoleSession console = AdminClientUIUtilities.getAgentConsole();
				if (console != null) {
					systemId = console.getAgentId();
					agentGroupId = console.getAgentGroupId();
				}
			}

			// first is the row offset and pageSize the row limit; for example first 20 with
			// pageSize 10 requests the third page.
			MonitorSearchResponse response = MonitorAPI.getMonitors(new MonitorSearchRequest(this.filters, systemId,
					agentGroupId, AdminClientUIUtilities.getSelectedDomains(), pageSize, first, sortBy, order));
			data = response.getMonitors();
			totalRecords = response.getTotalRecords();
		} catch (NoDataFoundException nd) {
			// No data gives an empty page and a row count of 0.
			data = new ArrayList<MonitorVO>();
			totalRecords = 0;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			// On a DAOException the empty list and zero count set above are returned, and an error
			// message is shown.
			UIUtilities.addError(e);
		}

		// The row count drives the paginator, so it must be set on every load.
		setRowCount(totalRecords);
		return data;
	}

}
