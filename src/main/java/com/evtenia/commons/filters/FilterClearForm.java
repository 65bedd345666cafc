package com.evtenia.commons.filters;

/**
 * A search page whose search bar can be reset.
 */
public interface FilterClearForm {

	/**
	 * Resets the filters to the page's defaults.
	 */
	void clear();
}
