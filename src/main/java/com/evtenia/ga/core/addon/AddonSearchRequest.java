package com.evtenia.ga.core.addon;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;

import java.util.List;

/**
 * The search request used to pass along Addon searches
 *
 */
public class AddonSearchRequest extends SearchRequest {

	private List<BaseFilter> filters = null;


	/**
	 * Builds a paginated request; the sort order text is parsed into a SortOrder here.
	 */
	public AddonSearchRequest(List<BaseFilter> filters, int itemsPerPage, int offset, String sortColumn, String sortOrder) {
		this.paginated = true;
		this.filters = filters;
		this.itemsPerPage = itemsPerPage;
		this.offset = offset;
		this.sortColumn = sortColumn;
		this.sortOrder = SortOrder.parse(sortOrder);
	}


	/**
	 * Sort column only, in ascending order; pagination and filters keep their defaults, so
	 * getFilters returns null.
	 */
	public AddonSearchRequest(String sortColumn) {
		this.sortColumn = sortColumn;
		this.sortOrder = SortOrder.ASCENDING;
	}


	/**
	 * @return the filters
	 */
	public List<BaseFilter> getFilters() {
		return filters;
	}



}
