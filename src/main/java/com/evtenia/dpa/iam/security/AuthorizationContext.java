package com.evtenia.dpa.iam.security;

/**
 * Whose permissions an authorization check uses: the administrator's own, or, in agent mode, the
 * administrator's permissions on one agent or agent group.
 */
public class AuthorizationContext
{
	/**
	 * All fields are final, so a context never changes once built and one instance can serve many
	 * checks.
	 */
	private final int userId;
	private final boolean agentMode;
	private final boolean agent;
	private final int id;

	/**
	 * The administrator's own permissions.
	 */
	public AuthorizationContext(int userId)
	{
		this.userId = userId;
		this.agentMode = false;
		this.agent = false;
		// Outside agent mode, agent is false and id is 0. Read isAgent and getId only when
		// isAgentMode is true.
		this.id = 0;
	}

	/**
	 * The administrator's permissions on an agent or an agent group.
	 *
	 * @param agent true for an agent, false for an agent group
	 * @param id the agent's or group's id
	 */
	public AuthorizationContext(int userId, boolean agent, int id)
	{
		this.userId = userId;
		this.agentMode = true;
		this.agent = agent;
		this.id = id;
	}

	public int getUserId()
	{
		return userId;
	}

	public boolean isAgentMode()
	{
		return agentMode;
	}

	/**
	 * In agent mode, whether the id is an agent's rather than a group's.
	 */
	public boolean isAgent()
	{
		return agent;
	}

	/**
	 * In agent mode, the agent's or group's id.
	 */
	public int getId()
	{
		return id;
	}
}
