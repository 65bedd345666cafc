package com.evtenia.ga.core.job;

import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * The constructor always turns pagination on. Zero for the queue, agent or agent group id is the
 * field default and leaves that value unset.
 */
public class QueuedJobSearchRequest 
	extends SearchRequest{
	
	/* the run user */
	private String runUser = null;
	
	/* the job queue */
	private int jobQueueId = 0;

	/* the domain list for filtering */
	private List<DomainVO> domains = null;

	/**
	 * The assigned agent ID for filtering
	 */
	private int agentId = 0;

	/**
	 * The assigned agent Group ID for filtering
	 */
	private int agentGroupId = 0;

	/**
	 * the constructor
	 * 
	 * @param runUser the run user
	 * @param offset the starting row record for fetching
	 * @param itemsPerPage the maximum records to fetch
	 */
	public QueuedJobSearchRequest(
			String runUser,
			int jobQueueId,
			int offset, 
			int itemsPerPage,
			List<DomainVO> domains,
			int agentId,
            int agentGroupId){
		// Offset and items-per-page are stored in fields inherited from SearchRequest, which the
		// controller reads back when it fetches a page.
		super();
		this.jobQueueId = jobQueueId;
		this.runUser = runUser;
		super.offset = offset;
		super.itemsPerPage = itemsPerPage;
		super.paginated = true;
		this.domains = domains;
		this.agentId = agentId;
		this.agentGroupId = agentGroupId;
	}

	/**
	 * @return the runUser
	 */
	public String getRunUser() {
		return runUser;
	}

	/**
	 * @return the jobQueueId
	 */
	public int getJobQueueId() {
		return jobQueueId;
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
