package com.evtenia.ga.core.webusers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.common.SearchResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the web user search terms.
 */
public class WebUserSearchResults extends SearchResults {
	
	/**
	 * The list of web user search result(s).
	 */
	private List<WebUserVO> users = new ArrayList<>(10);

	
	/**
	 * Default constructor.
	 */
	public WebUserSearchResults() {
		super();
	}
	
	
	/**
	 * The list of web user search result(s).
	 * 
	 * @return The list of web user search result(s).
	 */
	public List<WebUserVO> getUsers() {
		// Returns the live list, not a copy.
		return this.users;
	}
	
	
	/**
	 * The list of web user search result(s).
	 * 
	 * @param users The list of web user search result(s).
	 */
	public void setUsers(List<WebUserVO> users) {
		// Replaces the list and keeps the reference as given.
		this.users = users;
	}
}
