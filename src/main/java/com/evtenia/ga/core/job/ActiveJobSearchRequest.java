package com.evtenia.ga.core.job;

import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * Stores user input parameters used to execute a filterable 
 * search for jobs in the active jobs table.  Parameters also
 * are used to provide pagination attributes for the results as well.
 */
public class ActiveJobSearchRequest extends SearchRequest	{
	
	/**
	 * Null strings and zero ids mean the filter is not applied; the values are passed to the DAO
	 * unchanged.
	 */
	private String systemName = null;
	private String runUser = null;
	private int jobQueueId = 0;
	private List<DomainVO> domains = null;
	private int agentId = 0;
	private int agentGroupId = 0;
	
	public ActiveJobSearchRequest(String systemName, String runUser, int jobQueueId, int offset,
			int itemsPerPage, List<DomainVO> domains, int agentId, int agentGroupId)	{
		this.systemName = systemName;
		this.runUser = runUser;
		this.jobQueueId = jobQueueId;
		this.offset = offset;
		this.itemsPerPage = itemsPerPage;
		// Every request built through this constructor is marked as paginated.
		this.paginated = true;
		this.domains = domains;
		this.agentId = agentId;
		this.agentGroupId = agentGroupId;
	}
	
	public String getSystemName() { return systemName; }
	public String getRunUser() { return runUser; }
	public int getJobQueueId() { return jobQueueId; }
	public List<DomainVO> getDomains() { return domains; }
	/**
	 * Only domains can be replaced after construction; the other filters are fixed.
	 */
	public void setDomains(List<DomainVO> domains) { this.domains = domains; }
	public int getAgentId() { return agentId; }
	public int getAgentGroupId() { return agentGroupId; }
}
