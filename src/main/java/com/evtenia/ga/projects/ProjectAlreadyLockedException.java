package com.evtenia.ga.projects;

/**
 * Thrown when a project is already locked for editing by another session.
 */
public class ProjectAlreadyLockedException extends Exception
{
	private static final long serialVersionUID = 1960322262474271395L;

	private Integer projectId = null;
	private String user = null;

	public ProjectAlreadyLockedException(Integer projectId, String user)
	{
		// Both values are concatenated as given, so a null project id or user reads as "null" in
		// the message.
		super("Project " + projectId + " is locked by " + user);
		this.projectId = projectId;
		this.user = user;
	}

	public Integer getProjectId()
	{
		return this.projectId;
	}

	public String getUser()
	{
		return this.user;
	}
}
