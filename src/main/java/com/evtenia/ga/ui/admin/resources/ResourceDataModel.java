/*
 * Serves pages of resources to a PrimeFaces lazy table. It turns each load call's offset, page
 * size and sort settings into one reused search request, then records the total match count
 * through setRowCount. getRowKey and getRowData map rows to and from their numeric ids.
 */
package com.evtenia.ga.ui.admin.resources;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.resource.ResourceSearchRequest;
import com.evtenia.ga.core.resource.ResourceSearchResults;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceDataModel extends LazyDataModel<ResourceVO> {

	private static final long serialVersionUID = 5516053358342745039L;
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ResourceDataModel.class);

	/**
	 * Labels are the column strings given to the search request as its sort column; NAME is the
	 * default.
	 */
	public enum SortColumn {
		NAME("res_name_lc"), DESCRIPTION("res_desc"), MOD_DATE("modified_on"), DOMAIN_ID(
				"domain_id");

		String label = null;

		private SortColumn(String label) {
			this.label = label;
		}
	}

	/**
	 * Built once with the domains selected at construction. Later loads change only the paging,
	 * sorting and agent fields, so the domain filter stays fixed for this model's life.
	 */
	private ResourceSearchRequest searchRequest = null;

	public ResourceDataModel(String resourceName, String resourceDescription) {
		this.searchRequest = new ResourceSearchRequest(
				resourceName,
				resourceDescription,
				AdminClientUIUtilities.getSelectedDomains());
	}

	/**
	 * Scans only the page returned by the last load, so a key for a row on another page gives
	 * null. A non-numeric key throws NumberFormatException.
	 */
	@Override
	public ResourceVO getRowData(String rowKey) {

		List<ResourceVO> list = getWrappedData();

		long id = Long.parseLong(rowKey);

		// Iterate through the list until we find
		// the matching id.
		for (ResourceVO vo : list) {
			if (vo.getId() == id) {
				return vo;
			}
		}

		return null;
	}

	@Override
	public Object getRowKey(ResourceVO vo) {
		return vo.getId();
	}

	public List<ResourceVO> load(int productToRetrieve, int pageSize,
			String sqlColumnToSort, SortOrder sortOrder,
			Map<String, Object> filters) {

		List<ResourceVO> listResources = null;
		int totalRows = 0;

		// A missing sort field, or the literal value "sortColumn", falls back to the lowercase
		// name column.
		if (sqlColumnToSort == null || sqlColumnToSort.equals("sortColumn"))
			sqlColumnToSort = SortColumn.NAME.label;

		// Anything other than DESCENDING, including UNSORTED, becomes ascending.
		if (SortOrder.DESCENDING.equals(sortOrder))
			this.searchRequest.setSortOrder(com.evtenia.commons.SortOrder.DESCENDING);
		else
			this.searchRequest.setSortOrder(com.evtenia.commons.SortOrder.ASCENDING);
		
		this.searchRequest.setSortColumn(sqlColumnToSort);
		
		this.searchRequest.setItemsPerPage(pageSize);
		// The first row index is the offset, e.g. page 3 of size 20 gives offset 40.
		this.searchRequest.setOffset(productToRetrieve);

		// Update Preferences regarding page size
		AdminClientUIUtilities.getUserPreferences()
				.getListResourcesPreferences().setPageSizeElement(pageSize);
		if (AdminClientUIUtilities.isAgentMode()) {
			AgentConsoleSession session = AdminClientUIUtilities
					.getAgentConsole();
			if (session != null) {
				this.searchRequest.setAgentId(session.getAgentId());
				this.searchRequest.setAgentGroupId(session.getAgentGroupId());
			}
		}
		try {
			// Permission filtering is off in agent mode, where the agent and group ids set above
			// narrow the results instead.
			this.searchRequest.setRestrictByPermission(!AdminClientUIUtilities.isAgentMode());
			ResourceSearchResults result = ResourceAPI.search(
					AdminClientUIUtilities.getAdminUserSession(),
					this.searchRequest);

			totalRows = result.getTotalRecords();
			listResources = result.getResources();
		} catch (NoDataFoundException e) {
			// Do nothing
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}

		// On either exception the count stays 0 and the returned list is null.
		setRowCount(totalRows);

		return listResources;
	}
}
