package com.evtenia.ga.core.common;

import java.io.Serializable;

/**
 * Base of the search results: the total number of records that match, of which a page is held by
 * the subclass.
 */
public class SearchResults implements Serializable {

	private static final long serialVersionUID = -1604398513066917236L;

	/**
	 * The count of every matching record, not the size of the page held; 0 until it is set.
	 */
	protected int totalRecords = 0;

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
}
