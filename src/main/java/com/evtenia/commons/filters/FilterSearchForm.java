package com.evtenia.commons.filters;

/**
 * A page with a search bar of filters, which the bar calls back.
 */
public interface FilterSearchForm {

	/**
	 * Returns the form holding the filters that search, save and saveAs act on.
	 */
	FilterForm getFilterForm();

	/**
	 * Runs the search with the selected filters.
	 */
	void search();

	/**
	 * Saves the selected filters under the name entered.
	 */
	void saveAs();

	/**
	 * Saves the selected filters into the saved filter that is selected.
	 */
	void save();

	/**
	 * Loads the named saved filter.
	 */
	void load(String filterName);

	/**
	 * Opens the page that manages saved filters and returns its outcome.
	 */
	String manageFilters();
}
