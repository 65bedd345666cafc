/*
 * Carries the filters, domain list and paging and sort settings for an agent search, and turns the
 * sort settings into an SQL order-by fragment; the constructor always marks the request as
 * paginated.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class AgentSearchRequest extends SearchRequest {
	private List<DomainVO> domains = null;
	private List<BaseFilter> filters = null;
	
	public AgentSearchRequest(List<BaseFilter> aFilters, List<DomainVO> aDomains, 
			int aItemsPerPage, int aOffset, String aSearchColumn, String aSortOrder) {
		filters = aFilters;
		domains = aDomains;
		itemsPerPage = aItemsPerPage;
		offset = aOffset;
		sortColumn = aSearchColumn;
		sortOrder = SortOrder.parse(aSortOrder);
		paginated = true;
	}
	
	public List<DomainVO> getDomains() {
		return domains;
	}
	
	public void setDomains(List<DomainVO> aDomains) {
		domains = aDomains;	
	}
	
	/**
	 * Returns an empty string when no sort column is set, so callers can append the result to a
	 * query either way; a column "name" gives " order by name " followed by the sort order's code.
	 */
	public String getSortClause() {
		if (!StringUtilities.isEmpty(sortColumn)) {
			return " order by " + sortColumn + " " + sortOrder.getCode();
		} else {
			return "";
		}
	}
	
	public List<BaseFilter> getFilters() {
		return filters;
	}
}
