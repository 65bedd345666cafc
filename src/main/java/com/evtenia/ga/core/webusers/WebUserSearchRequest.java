package com.evtenia.ga.core.webusers;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * The web user search request details.
 */
public class WebUserSearchRequest extends SearchRequest {
	
	/**
	 * The domain set that the current question has.
	 */
	protected List<DomainVO> domains = null;
	
	/**
	 * The list of filters to search web users.
	 */
	protected List<BaseFilter> filters = null;
	
	/**
	 * Set to true if the request must return the anonymous user(s) as well. False if not.
	 */
	protected boolean anonymousIncluded = false;
	
	
	/**
	 * Creates a paginated web user search request.
	 */
	public WebUserSearchRequest(List<BaseFilter> filters, List<DomainVO> domains, int itemsPerPage,
			int offset, String sortColumn, SortOrder sortOrder, boolean anonymousIncluded) {
		
		super();
		
		// Requests built here are always paginated.
		this.paginated = true;
		
		this.filters = filters;
		this.domains = domains;
		
		// Items per page and offset are stored unchecked.
		this.itemsPerPage = itemsPerPage;
		this.offset = offset;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		// When false, anonymous users are left out of the results.
		this.anonymousIncluded = anonymousIncluded;
	}
	
	
	/**
	 * The domain set that the current question has.
	 * 
	 * @return The domain set that the current question has.
	 */
	public List<DomainVO> getDomains() {
		return this.domains;
	}
	
	
	/**
	 * The list of filters to search web users.
	 * 
	 * @return The list of filters to search web users.
	 */
	public List<BaseFilter> getFilters() {
		return this.filters;
	}
	
	
	/**
	 * Set to true if the request must return the anonymous user(s) as well. False if not.
	 * 
	 * @return True if the request must return the anonymous user(s) as well. False if not.
	 */
	public boolean isAnonymousIncluded() {
		return this.anonymousIncluded;
	}
	
	
	/**
	 * Set to true if the request must return the anonymous user(s) as well. False if not.
	 * 
	 * @param anonymousIncluded True if the request must return the anonymous user(s) as well. False if not.
	 */
	public void setAnonymousIncluded(boolean anonymousIncluded) {
		this.anonymousIncluded = anonymousIncluded;
	}
}
