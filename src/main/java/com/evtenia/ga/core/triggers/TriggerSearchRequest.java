package com.evtenia.ga.core.triggers;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * Filter, paging and sort settings for a trigger search.
 */
public class TriggerSearchRequest extends FilterRequest {

	/**
	 * Constructor for TriggerSearchRequest
	 *
	 * @param filters
	 * @param domains
	 * @param offset
	 * @param itemsPerPage
	 * @param sortColumn
	 * @param sortOrder
	 */
	public TriggerSearchRequest(List<BaseFilter> filters, List<DomainVO> domains, int offset, int itemsPerPage,
			TriggerColumn sortColumn, SortOrder sortOrder) {
		// Passes the column's database name for sorting; a null sortColumn throws
		// NullPointerException here.
		super(true, offset, itemsPerPage, sortOrder, sortColumn.getColumnName(), domains, filters);
	}

}
