/*
 * Search criteria for ResourceAPI.search: resource type, name and domains are fixed in the
 * constructor, while permission restriction and the agent and agent group ids are optional setters
 * that default to false and 0.
 */
package com.evtenia.ga.core.resource;

import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class ResourceSearchRequest extends SearchRequest {

	private String name = null;
	private String resourceType = null;
	private boolean restrictByPermission = false;
	private List<DomainVO> domains = null;
	private int agentId = 0;
	private int agentGroupId = 0;

	public ResourceSearchRequest(String resourceType, String name, List<DomainVO> domains) {
		super();
		this.resourceType = resourceType;
		this.name = name;
		// paginated is inherited from SearchRequest and is switched on for every request built
		// here.
		this.paginated = true;
		this.domains = domains;
	}
	
	public String getResourceType() {
		return this.resourceType;
	}
	
	public String getName() {
		return this.name;
	}

	public boolean isRestrictByPermission() {
		return this.restrictByPermission;
	}
	
	public void setRestrictByPermission(boolean restrictByPermission) {
		this.restrictByPermission = restrictByPermission;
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

}
