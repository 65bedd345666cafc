package com.evtenia.ga.data.db.monitors;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * Contains information and parameters utilized when performing a monitor search.
 */
public class MonitorSearchRequest extends SearchRequest 
{
	@SuppressWarnings("rawtypes")
	private List<BaseFilter> filters = null;
	private List<DomainVO> domains = null;
	/**
	 * A value of 0 is passed through as is, the same as any other agent or agent group id.
	 */
	private int agentId = 0;
	private int agentGroupId = 0;
	
	/**
	 * Represents parameters utilized for performing a paginated search on monitors.
	 * 
	 * @param filters List of filters utilized to filter results
	 * @param agentId agentId
	 * @param agentGroupId agentGroupId
	 * @param domains List of domains that are used to scope the search to specific domains.
	 * @param itemsPerPage Number of items in the page to display
	 * @param offset Zero-based offset to begin retrieving the page.
	 * @param sortColumn column to sort on
	 * @param sortOrderCode sort order code value
	 */
	@SuppressWarnings("rawtypes")
	public MonitorSearchRequest(List<BaseFilter> filters, 
								int agentId, 
								int agentGroupId,
								List<DomainVO> domains, 
								int itemsPerPage, 
								int offset, 
								String sortColumn, 
								String sortOrderCode) {
		// filters and domains keep the caller's lists without copying them, so later changes to
		// those lists show up in this request.
		this.filters = filters;
		this.agentId = agentId;
		this.agentGroupId = agentGroupId;
		this.domains = domains;
		// These two lines assign agentId and agentGroupId a second time with the same values, so
		// they have no further effect.
		this.agentId = agentId;
		this.agentGroupId = agentGroupId;
		this.itemsPerPage =	itemsPerPage;
		this.offset = offset;
		this.sortColumn = sortColumn;
		// The sort order is parsed from its code here, once. getSortClause reads the parsed
		// sortOrder and relies on it being set whenever sortColumn is non-empty.
		this.sortOrder = SortOrder.parse(sortOrderCode);
		this.paginated = true;
	}
	
	/**
	 * Represents parameters utilized for performing a non-paginated search on monitors.
	 * 
	 * @param domains List of domains that are used to scope the search to specific domains.
	 * @param agentId agentId
	 * @param agentGroupId agentGroupId
	 */
	public MonitorSearchRequest(List<DomainVO> domains, int agentId, int agentGroupId) {
		// This constructor leaves paginated unset and sortColumn untouched, so getSortClause
		// yields an order clause only if sortColumn is set by other means. filters stays null.
		this.domains = domains;
		this.agentId = agentId;
		this.agentGroupId = agentGroupId;
	}
	
	/**
	 * Gets the filters used when performing monitor searches.
	 * 
	 * @return List of filters
	 */
	@SuppressWarnings("rawtypes")
	public List<BaseFilter> getFilters() {
		return this.filters;
	}
	
	/**
	 * Gets the domains utilized when performing a search operation.
	 * 
	 * @return a List of DomainVO objects user to scope the search operation to specific domains.
	 */
	public List<DomainVO> getDomains() {
		return domains;
	}
	
	/**
	 * Get a SQL sort clause
	 * 
	 * @return String containing sort clause
	 */
	public String getSortClause() {
		if (!StringUtilities.isEmpty(sortColumn)) {
			// sortColumn is concatenated straight into the SQL. For example, "monitor_name" with
			// an ascending order gives " order by monitor_name " followed by that order's code.
			return " order by " + sortColumn + " " + sortOrder.getCode();
		}
		
		// Returns an empty string rather than null, so a caller can always append the result to
		// its query.
		return "";
	}
	
	/**
	 * @return agentId
	 */
	public int getAgentId() {
		return agentId;
	}
	
	/**
	 * @return agentGroupId
	 */
	public int getAgentGroupId() {
		return agentGroupId;
	}
}
