package com.evtenia.ga.core.common;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * A search request with column filters and the domains the results are limited to.
 */
public class FilterRequest extends SearchRequest {

	private static final long serialVersionUID = -5583146750981246672L;

	/**
	 * Both lists stay null after the no-argument constructor until they are set.
	 */
	private List<DomainVO> domains = null;
	private List<BaseFilter> filters = null;

	public FilterRequest() {
		super();
	}

	public FilterRequest(boolean paginated, int offset, int itemsPerPage, SortOrder sortOrder, String sortColumn,
			List<DomainVO> domains, List<BaseFilter> filters) {
		// The paging and sorting fields are set directly because they are protected in
		// SearchRequest and it has no constructor taking them.
		super();
		this.paginated = paginated;
		this.offset = offset;
		this.itemsPerPage = itemsPerPage;
		this.sortOrder = sortOrder;
		this.sortColumn = sortColumn;
		this.domains = domains;
		this.filters = filters;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}

	public List<BaseFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<BaseFilter> filters) {
		this.filters = filters;
	}
}
