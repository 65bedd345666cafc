/*
 * Carries search criteria for service level agreements. One constructor builds a paginated,
 * filtered and sorted page request. The other builds an unpaginated lookup scoped to domains and
 * an agent or agent group id. Paging and sorting fields are inherited from `SearchRequest`.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class ServiceLevelAgreementSearchRequest extends SearchRequest {

	private List<DomainVO> domains = null;
	private List<BaseFilter> filters = null;
	/**
	 * Stays 0 when the paging constructor is used, and the setters below can change it after
	 * construction.
	 */
	private int agentId = 0;
	private int agentGroupId = 0;

	/**
	 * Always marks the request as paginated, with the page size, offset and sort taken from the
	 * arguments.
	 */
	public ServiceLevelAgreementSearchRequest(List<BaseFilter> filters, List<DomainVO> domains, int itemsPerPage,
			int offset, String sortColumn, SortOrder order) {
		this.filters = filters;
		this.domains = domains;
		this.itemsPerPage = itemsPerPage;
		this.offset = offset;
		this.sortColumn = sortColumn;
		this.sortOrder = order;
		this.paginated = true;
	}

	/**
	 * Leaves `filters` null and the inherited paging fields at their defaults, so callers must
	 * handle a null filter list.
	 */
	public ServiceLevelAgreementSearchRequest(List<DomainVO> domains, int agentId, int agentGroupId) {
		this.domains = domains;
		this.agentId = agentId;
		this.agentGroupId = agentGroupId;
	}

	public List<DomainVO> getDomains() {
		return this.domains;
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public int getAgentGroupId() {
		return agentGroupId;
	}

	public void setAgentGroupId(int agentGroupId) {
		this.agentGroupId = agentGroupId;
	}

	public List<BaseFilter> getFilters() {
		return this.filters;
	}

}
// end class ServiceLevelAgreementSearchRequest
