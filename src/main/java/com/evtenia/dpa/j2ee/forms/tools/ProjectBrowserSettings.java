/*
 * Holds the options for one project browser request. The constructor used picks the mode: a local
 * browse with an optional folders-only flag, a remote browse that stores resource credentials and
 * sets local to false, or agent mode with an agent name and type. Every constructor sets a domain
 * id; the two negative constants are distinct from each other and from the default of 0.
 */
package com.evtenia.dpa.j2ee.forms.tools;

import com.evtenia.ga.core.agent.AgentType;

public class ProjectBrowserSettings 
{
	public static final int USE_SELECTED_DOMAINS = -2;
	public static final int USE_ALL_DOMAINS = -3;
	
	private String resourceId = null;
	private String user = null;
	private String password = null;
	/**
	 * This is kept as a String, not a boolean, and is returned unchanged.
	 */
	private String passwordIsEncrypted = null;
	/**
	 * Only the credentials constructor sets this to false, so both the folder constructor and the
	 * agent constructor leave it true.
	 */
	private boolean local = true;
	private boolean foldersOnly =false;
	private int domainId = 0;
	private boolean agentMode = false;
	private String agentName = null;
	private AgentType agentType = null;
	private boolean returnNode = false;
	
	public ProjectBrowserSettings(boolean foldersOnly,int domainId)
	{
		this.local = true;
		this.foldersOnly = foldersOnly;
		this.domainId = domainId;
	}
	
	public ProjectBrowserSettings(String resourceId, String user,
			String password, String passwordIsEncrypted,int domainId) 
	{
		super();
		this.resourceId = resourceId;
		this.user = user;
		this.password = password;
		this.passwordIsEncrypted = passwordIsEncrypted;
		this.local = false;
		this.domainId = domainId;
	}
	
	/**
	 * In agent mode, foldersOnly stays false and the credential fields stay null.
	 */
	public ProjectBrowserSettings(String agentName,AgentType agentType,int domainId)
	{
		super();
		this.agentName = agentName;
		this.agentType = agentType;
		this.domainId = domainId;
		
		this.agentMode = true;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getPasswordIsEncrypted() {
		return passwordIsEncrypted;
	}

	public boolean isLocal() {
		return local;
	}

	public boolean isFoldersOnly() {
		return foldersOnly;
	}

	public int getDomainId() {
		return domainId;
	}

	public boolean isAgentMode() {
		return agentMode;
	}

	/**
	 * Only the agent fields and returnNode have setters; all other settings are fixed once the
	 * object is constructed.
	 */
	public void setAgentMode(boolean agentMode) {
		this.agentMode = agentMode;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public AgentType getAgentType() {
		return agentType;
	}

	public void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}

	public boolean isReturnNode() {
		return returnNode;
	}

	public void setReturnNode(boolean returnNode) {
		this.returnNode = returnNode;
	}
}
