package com.evtenia.ga.core.scheduler;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * Search criteria for scheduled jobs, either a paged filtered search or a lookup by agent or agent
 * group.
 */
public class ScheduleSearchRequest extends SearchRequest 
{
	private List<DomainVO> domains = null;
	
	private List<BaseFilter> filters = null;
	
	/**
	 * Zero is the default when the agent constructor is not used.
	 */
	private int agentId = 0;
	
	private int agentGroupId = 0;
	
	/** Sets the criteria for look up.
	 * 
	 * @param filters
	 * @param domains
	 * @param itemsPerPage
	 * @param page
	 * @param sortColumn
	 * @param sortOrder
	 * 
	 */
	public ScheduleSearchRequest(List<BaseFilter> filters, List<DomainVO> domains, int itemsPerPage, int page, String sortColumn, SortOrder sortOrder)
	{
		this.filters = filters;
		this.domains = domains;
		this.itemsPerPage = itemsPerPage;
		// The page argument is stored as the offset unchanged, so callers must pass what the query
		// expects as an offset.
		this.offset = page;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		// Only this constructor marks the request paginated; the agent constructor leaves the
		// inherited default.
		this.paginated = true;
	}
	
	/** Sets the criteria for look up.
	 * 
	 * @param domains
	 * @param agentId
	 * @param agentGroupId
	 * 
	 */
	public ScheduleSearchRequest(List<DomainVO> domains, int agentId, int agentGroupId)
	{
		this.domains = domains;
		this.agentId = agentId;
		// This constructor sets no filters, sort or page size, so those keep their null or
		// inherited defaults.
		this.agentGroupId = agentGroupId;
	}
	
	/**
	 * getter for domains
	 * @return List<DomainVO>
	 */
	public List<DomainVO> getDomains() 
	{
		return domains;
	}
	
	/**
	 * getter for agentId
	 * @return int
	 */
	public int getAgentId() 
	{
		return agentId;
	}
	
	/**
	 * setter for agentId
	 * @param agentId
	 */
	public void setAgentId(int agentId) 
	{
		this.agentId = agentId;
	}
	
	/**
	 * getter for agentGroupId
	 * @return int
	 */
	public int getAgentGroupId() 
	{
		return agentGroupId;
	}
	
	/**
	 * setter for agentGroupId
	 * @param agentGroupId
	 */
	public void setAgentGroupId(int agentGroupId) 
	{
		this.agentGroupId = agentGroupId;
	}
	
	/**
	 * getter for filters
	 * @return List<BaseFilter>
	 */
	public List<BaseFilter> getFilters() 
	{
		return filters;
	}
}
