/*
 * Mutable bean carrying what SQLWizardAPI needs to get, test or close a connection: connection id,
 * resource name, user session, domain ids, and agent and agent group ids.
 */
package com.evtenia.ga.ui.core.tools.sqlwizard;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class SQLWizardConnectionInfo 
{
	/**
	 * Numeric fields default to 0 and object fields to null until set.
	 */
	private long connectionId = 0;
	private String resourceName = null;
	private UserSession userSession = null;
	private int[] domainIds = null;
	private int agentId = 0;
	private int agentGroupId = 0;
	
	public long getConnectionId() 
	{
		return connectionId;
	}
	public void setConnectionId(long connectionId) 
	{
		this.connectionId = connectionId;
	}
	public String getResourceName() 
	{
		return resourceName;
	}
	public void setResourceName(String resourceName) 
	{
		this.resourceName = resourceName;
	}
	public UserSession getUserSession() 
	{
		return userSession;
	}
	public void setUserSession(UserSession userSession) 
	{
		this.userSession = userSession;
	}
	public int[] getDomainIds() 
	{
		return domainIds;
	}
	/**
	 * Builds a new array of each domain's id in list order; an empty list gives a zero-length
	 * array.
	 */
	public void setDomains(List<DomainVO> selectedDomains) 
	{
		int[] domainIds = new int[selectedDomains.size()];
		for ( int i=0; i<selectedDomains.size(); i++ )
		{
			domainIds[i] = selectedDomains.get(i).getId();
		}
		this.domainIds = domainIds;
	}
	public int getAgentId() 
	{
		return agentId;
	}
	public void setAgentId(int agentId) 
	{
		this.agentId = agentId;
	}
	public int getAgentGroupId() 
	{
		return agentGroupId;
	}
	public void setAgentGroupId(int agentGroupId) 
	{
		this.agentGroupId = agentGroupId;
	}
}
