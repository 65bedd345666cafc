/*
 * Carries the criteria for one page of a user's saved-filter search: the filter list, the paging
 * and sort settings inherited from SearchRequest, and the owning user id. The list reference is
 * stored as given, and UserFilterController.search may overwrite the offset.
 */
package com.evtenia.ga.core.filter.user;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;

import java.util.List;

public class ManageFiltersSearchRequest extends SearchRequest {
	protected List<BaseFilter> filters = null;
    protected int userId = 0;
	
	public ManageFiltersSearchRequest(List<BaseFilter> f, int itemsPerPage, int offset, String sortColumn, SortOrder sortOrder, int uId) {
		this.filters = f;
        this.itemsPerPage = itemsPerPage;
        this.offset = offset;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.userId = uId;
	}
	
	public List<BaseFilter> getFilters() {
		return filters;
	}
	
	public int getUserId() {
		return userId;
	}
}
