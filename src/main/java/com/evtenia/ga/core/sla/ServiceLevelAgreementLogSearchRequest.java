/*
 * Search parameters for SLA log queries: the filters and domain list, on top of the paging and
 * sorting inherited from SearchRequest.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class ServiceLevelAgreementLogSearchRequest extends SearchRequest {

	public ServiceLevelAgreementLogSearchRequest(List<BaseFilter> filters, List<DomainVO> domains) {
		this.filters = filters;
		this.domains = domains;
	}
	
	public List<BaseFilter> getFilters() { return this.filters; }
	
	public List<DomainVO> getDomains() { return this.domains; }
	
	private List<BaseFilter> filters = null;
	private List<DomainVO> domains = null;
}
