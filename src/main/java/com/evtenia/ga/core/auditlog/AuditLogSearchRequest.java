/*
 * Carries the criteria for one page of audit log search: filters and domains fixed at
 * construction, plus a flag that also asks for trigger and content scan associations. Paging and
 * sorting values come from the inherited SearchRequest state.
 */
package com.evtenia.ga.core.auditlog;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class AuditLogSearchRequest extends SearchRequest {
	private List<BaseFilter> filters = null;
	private List<DomainVO> domains = null;
	/**
	 * False by default. The controller reads it only after a non-empty page has been loaded, so
	 * set it before handing the request over.
	 */
	private boolean loadAssociations = false;
	
	public AuditLogSearchRequest(List<BaseFilter> filters,List<DomainVO> domains) {
		super();
		this.filters = filters;
		this.domains = domains;
	}

	public List<BaseFilter> getFilters() {
		return(filters);
	}

	public List<DomainVO> getDomains() {
		return(domains);
	}

	public boolean isLoadAssociations() {
		return(loadAssociations);
	}

	public void setLoadAssociations(boolean loadAssociations) {
		this.loadAssociations = loadAssociations;
	}
}
