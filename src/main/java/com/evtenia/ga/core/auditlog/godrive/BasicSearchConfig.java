/*
 * Adds one free-text search term to the shared search settings in SearchConfig. The term is stored
 * as given, null included, and is never changed after construction.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Date;
import java.util.List;

public class BasicSearchConfig extends SearchConfig
{
	private String searchTerm = null;
	
	public BasicSearchConfig(Date startDate, Date endDate, String sortBy, boolean reverseSort, 	String searchTerm, int offset, int limit, List<DomainVO> domains)
	{
		super(startDate, endDate, sortBy, reverseSort, offset, limit, domains);
		
		this.searchTerm = searchTerm;
	}
	
	public String getSearchTerm()
	{
		return searchTerm;
	}	
}
