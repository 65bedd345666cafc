package com.evtenia.commons.filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search bar of a page: all the filters it offers, the ones selected, and the saved filters
 * of the page. Searching is left to the page.
 */
public class FilterForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private final FilterSearchForm searchForm;
	private final String htmlFormId;
	private final Locale locale;
	private final List<BaseFilter> allFilters = new ArrayList<BaseFilter>();
	private final List<BaseFilter> selectedFilters = new ArrayList<BaseFilter>();
	private int pageId = 0;
	private String filterName = null;
	private String selectedSavedFilter = null;
	private List<String> savedFilterNames = new ArrayList<String>();
	private boolean filterModified = false;
	private boolean filterOptionsMenuMenuRendered = true;

	/**
	 * @param htmlFormId
	 *            the id of the page's HTML form, which the bar updates
	 */
	public FilterForm(FilterSearchForm searchForm, String htmlFormId, Locale locale) {
		this.searchForm = searchForm;
		this.htmlFormId = htmlFormId;
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getHtmlFormId() {
		return htmlFormId;
	}

	/**
	 * Adds a filter to the bar; a default or required filter is selected at once.
	 */
	public void addFilter(BaseFilter filter) {
		allFilters.add(filter);
		if (filter.isDefaultFilter() || filter.isRequired()) {
			addSelectedFilter(filter);
		}
	}

	/**
	 * Selects a filter of the bar.
	 */
	public void addSelectedFilter(BaseFilter filter) {
		if (!selectedFilters.contains(filter)) {
			selectedFilters.add(filter);
		}
	}

	public List<BaseFilter> getAllFilters() {
		return allFilters;
	}

	public List<BaseFilter> getSelectedFilters() {
		return selectedFilters;
	}

	public List<BaseFilter> getDefaultFilters() {
		List<BaseFilter> list = new ArrayList<BaseFilter>();
		for (BaseFilter filter : allFilters) {
			if (filter.isDefaultFilter()) {
				list.add(filter);
			}
		}
		return list;
	}

	public List<BaseFilter> getRequiredFilters() {
		List<BaseFilter> list = new ArrayList<BaseFilter>();
		for (BaseFilter filter : allFilters) {
			if (filter.isRequired()) {
				list.add(filter);
			}
		}
		return list;
	}

	/**
	 * Returns the selected restricted filter that has a value, or null.
	 */
	public BaseFilter getRestrictedFilter() {
		for (BaseFilter filter : selectedFilters) {
			if (filter.isRestricted() && filter.isFilterUsed()) {
				return filter;
			}
		}
		return null;
	}

	/**
	 * Returns true if a selected restricted filter has a value, so that it replaces the other
	 * selected filters.
	 */
	public boolean isUsingRestrictedFilter() {
		return getRestrictedFilter() != null;
	}

	/**
	 * Clears every filter's value and goes back to the default and required filters.
	 */
	public void clear() {
		for (BaseFilter filter : allFilters) {
			filter.clear();
		}
		selectedFilters.clear();
		for (BaseFilter filter : allFilters) {
			if (filter.isDefaultFilter() || filter.isRequired()) {
				selectedFilters.add(filter);
			}
		}
		filterModified = false;
	}

	/**
	 * Runs the page's search.
	 */
	public void search() {
		searchForm.search();
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	/**
	 * Returns the name entered for saving the selected filters.
	 */
	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getSelectedSavedFilter() {
		return selectedSavedFilter;
	}

	public void setSelectedSavedFilter(String selectedSavedFilter) {
		this.selectedSavedFilter = selectedSavedFilter;
	}

	public List<String> getSavedFilterNames() {
		return savedFilterNames;
	}

	public void setSavedFilterNames(List<String> savedFilterNames) {
		this.savedFilterNames = savedFilterNames;
	}

	/**
	 * Returns true if the selection changed since the last search, load or save.
	 */
	public boolean isFilterModified() {
		return filterModified;
	}

	public void setFilterModified(boolean filterModified) {
		this.filterModified = filterModified;
	}

	public boolean isFilterOptionsMenuMenuRendered() {
		return filterOptionsMenuMenuRendered;
	}

	public void setFilterOptionsMenuMenuRendered(boolean filterOptionsMenuMenuRendered) {
		this.filterOptionsMenuMenuRendered = filterOptionsMenuMenuRendered;
	}
}
