/*
 * Holds one page of saved filters plus the total count kept by SearchResults. The list starts
 * empty, so a search with no matching records returns an empty list rather than null.
 */
package com.evtenia.ga.core.filter.user;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;

import java.util.ArrayList;
import java.util.List;

public class ManageFiltersSearchResults extends SearchResults {
	private List<UserFilterVO> filters = new ArrayList<UserFilterVO>(2);

	public ManageFiltersSearchResults() {}

	public List<UserFilterVO> getFilters() {
		return filters;
	}

	public void setFilters(List<UserFilterVO> filters) {
		this.filters = filters;
	}
}
