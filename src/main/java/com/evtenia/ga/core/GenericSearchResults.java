package com.evtenia.ga.core;

import com.evtenia.ga.core.common.SearchResults;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results of type T with the total number of matches.
 */
public class GenericSearchResults<T> extends SearchResults {

	private static final long serialVersionUID = 8042176420557133817L;

	// an empty search sets no results: its page is an empty list
	private List<T> results = new ArrayList<T>(0);

	public GenericSearchResults() {
		super();
	}

	/**
	 * The list is stored as passed; a null list stays null.
	 */
	public GenericSearchResults(int totalRecords, List<T> results) {
		super();
		// totalRecords counts all matches, not only the items of this page.
		this.totalRecords = totalRecords;
		this.results = results;
	}

	public List<T> getResults() {
		return results;
	}

	public void setResults(List<T> results) {
		this.results = results;
	}
}
