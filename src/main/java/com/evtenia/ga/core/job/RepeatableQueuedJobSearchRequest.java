/*
 * Carries paging and filter values for a search of repeatable queued jobs. QueuedJobController
 * passes the whole object to QueuedJobDAO for both the count and the fetch.
 */
package com.evtenia.ga.core.job;

import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class RepeatableQueuedJobSearchRequest
	extends SearchRequest{

	private List<DomainVO> domains = null;

	private int agentId = 0;

    private int agentGroupId = 0;

	/**
	 * the constructor
	 *
	 * @param offset the starting row record for fetching
	 * @param itemsPerPage the maximum records to fetch
	 */
	public RepeatableQueuedJobSearchRequest(
			int offset,
			int itemsPerPage,
			List<DomainVO> domains,
			int agentId,
            int         agentGroupId){
		super();
		super.offset = offset;
		super.itemsPerPage = itemsPerPage;
		// Always marked paginated, whatever values offset and itemsPerPage hold.
		super.paginated = true;
		this.domains = domains;
		this.agentId = agentId;
		this.agentGroupId = agentGroupId;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public int getAgentId() {
		return agentId;
	}

    public int getAgentGroupId() {
        return agentGroupId;
    }
}
