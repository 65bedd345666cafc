package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;

import java.util.List;

/**
 * <p>
 * Holds all the information required to perform a search for API Keys.
 * </p>
 */
public class ApiKeySearchRequest extends SearchRequest {

	private List<BaseFilter> filters = null;
	
	/**
	 * Offset is the zero-based index of the first row, not a page number.
	 */
	public ApiKeySearchRequest(List<BaseFilter> filters, int itemsPerPage, int offset, String sortColumn, SortOrder sortOrder) {
		this.filters = filters;
		this.itemsPerPage = itemsPerPage;
		this.offset = offset;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}
		
	public List<BaseFilter> getFilters() {
		return this.filters;
	}
}
