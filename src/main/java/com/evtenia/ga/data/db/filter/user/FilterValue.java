package com.evtenia.ga.data.db.filter.user;

import java.util.List;

/**
 * The saved selection of one filter of a saved user filter, stored as JSON.
 */
public class FilterValue {

	private String filterName = null;
	/**
	 * Elements are plain Objects read from JSON, so callers check each element's type before
	 * casting.
	 */
	private List<Object> filterDefinitions = null;

	public String getFilterName() {
		return this.filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public List<Object> getFilterDefinitions() {
		return this.filterDefinitions;
	}

	public void setFilterDefinitions(List<Object> filterDefinitions) {
		this.filterDefinitions = filterDefinitions;
	}
}
