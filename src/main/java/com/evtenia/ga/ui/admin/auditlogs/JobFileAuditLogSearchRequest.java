/*
 * Carries one search for job file audit log entries: the list of filters and domains, plus paging
 * (items per page and offset) and sort settings held in fields inherited from SearchRequest. Agent
 * and group names can be set after construction.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class JobFileAuditLogSearchRequest extends SearchRequest {
	protected List<DomainVO> domains = null;
	protected List<BaseFilter> filters = null;
	/**
	 * Both ids stay at zero unless a subclass assigns them, since this class has no setter for
	 * them.
	 */
	protected int agentId = 0;
	protected int agentGroupId = 0;
	protected String agentName = null;
	protected String agentGroupName = null;

	/**
	 * The filter and domain lists are stored by reference, so later changes to either list show up
	 * in this request.
	 */
	public JobFileAuditLogSearchRequest(List<BaseFilter> filters,
			List<DomainVO> domains, int itemsPerPage, int offset,
			String sortColumn, SortOrder sortOrder) {
		super();
		this.filters = filters;
		this.domains = domains;
		this.itemsPerPage = itemsPerPage;
		this.offset = offset;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public List<BaseFilter> getFilters() {
		return filters;
	}

	public int getAgentId() {
		return agentId;
	}

	public int getAgentGroupId() {
		return agentGroupId;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentGroupName() {
		return agentGroupName;
	}

	public void setAgentGroupName(String agentGroupName) {
		this.agentGroupName = agentGroupName;
	}
}
