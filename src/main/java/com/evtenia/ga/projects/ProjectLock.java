package com.evtenia.ga.projects;

import java.io.Serializable;

/**
 * The edit lock one session holds on a project. It travels between cluster nodes, so it is
 * serializable.
 */
public class ProjectLock implements Serializable
{
	/**
	 * Changing this value makes locks serialized before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -3303394470155377618L;

	private Integer projectId = null;
	private String sessionId = null;
	private String user = null;

	public Integer getProjectId()
	{
		return this.projectId;
	}

	public void setProjectId(Integer projectId)
	{
		this.projectId = projectId;
	}

	public String getSessionId()
	{
		return this.sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getUser()
	{
		return this.user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}
}
