/*
 * Carries one trigger log search: the selected filters, the domains to search, the page window and
 * sort held in the inherited SearchRequest fields, and a trigger id.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class TriggerLogSearchRequest extends SearchRequest
{
	protected List<DomainVO> domains = null;
	protected List<BaseFilter> filters = null;
	protected int triggerId = 0;
	
	/**
	 * itemNumber is the index of the first row to return and is stored as the inherited offset;
	 * TriggerLogForm passes 0 or the table's first row.
	 */
	public TriggerLogSearchRequest(List<BaseFilter> filters, List<DomainVO> domains, int itemsPerPage, int itemNumber, String sortColumn, SortOrder sortOrder, int triggerId)
	{
		this.filters = filters;
		this.domains = domains;
		this.itemsPerPage = itemsPerPage;
		this.offset = itemNumber;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		this.triggerId = triggerId;
	}
	
	public List<DomainVO> getDomains()
	{
		return this.domains;
	}
	
	public List<BaseFilter> getFilters()
	{
		return this.filters;
	}
	
	public int getTriggerId()
	{
		return this.triggerId;
	}

}
