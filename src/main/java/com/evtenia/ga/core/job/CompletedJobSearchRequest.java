/*
 * Holds the filters, domains, agent and agent group IDs, and the paging and sort settings that
 * CompletedJobController.search passes to JobDAO to count and then fetch matching rows from the
 * job table. Before fetching, that search may replace the offset through setOffset, using
 * LazyDataUtilities.determineProperOffset.
 */
package com.evtenia.ga.core.job;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * Stores user input parameters used to execute a filterable 
 * search for jobs in the job table.
 */
public class CompletedJobSearchRequest extends SearchRequest {
	
	protected List<DomainVO> domains = null;
	protected List<BaseFilter> filters = null;
	/**
	 * Both IDs default to 0 and go unchanged to JobDAO.searchCount and JobDAO.search.
	 */
	protected int agentId = 0;
	protected int agentGroupId = 0;

	/**
	 * Only the setters fill these names; the constructor and the search leave them alone.
	 */
	protected String agentName = null;
	protected String agentGroupName = null;

	
	public CompletedJobSearchRequest(List<BaseFilter> filters, List<DomainVO> domains,
			int itemsPerPage, int offset, String sortColumn, SortOrder sortOrder,
			int agentId, int agentGroupId) {
		this.filters = filters;
		this.domains = domains;
		this.itemsPerPage = itemsPerPage;
		this.offset = offset;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		this.agentId = agentId;
		this.agentGroupId = agentGroupId;
	}
	
	public List<DomainVO> getDomains() { return domains; }
	public List<BaseFilter> getFilters() { return filters; }
	public int getAgentId() { return agentId; }
	public int getAgentGroupId() { return agentGroupId; }
	public String getAgentName() { return agentName; }
	public void setAgentName(String agentName) { this.agentName = agentName; }
	public String getAgentGroupName() { return agentGroupName; }
	public void setAgentGroupName(String agentGroupName) { this.agentGroupName = agentGroupName; }

}
