package com.evtenia.ga.projects.resources;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.projects.context.ProjectContext;

/**
 * An AS4 trading partner: where messages go and the party ids of both sides.
 */
public class AS4Resource extends Resource
{
	private static final long serialVersionUID = 271163766331834712L;

	/**
	 * Returned by getResourceType to identify this kind of resource.
	 */
	public static final String TYPE = "as4";

	private String url = null;
	/**
	 * These hold the party ids of the sending and receiving sides.
	 */
	private String fromId = null;
	private String toId = null;
	private String user = null;
	private String password = null;
	/**
	 * This flag and the next are kept as strings and apply to password only.
	 */
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getFromId()
	{
		return this.fromId;
	}

	public void setFromId(String fromId)
	{
		this.fromId = fromId;
	}

	public String getToId()
	{
		return this.toId;
	}

	public void setToId(String toId)
	{
		this.toId = toId;
	}

	public String getUser()
	{
		return this.user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPasswordIsEncrypted()
	{
		return this.passwordIsEncrypted;
	}

	public void setPasswordIsEncrypted(String passwordIsEncrypted)
	{
		this.passwordIsEncrypted = passwordIsEncrypted;
	}

	public String getPasswordIsRecoverable()
	{
		return this.passwordIsRecoverable;
	}

	public void setPasswordIsRecoverable(String passwordIsRecoverable)
	{
		this.passwordIsRecoverable = passwordIsRecoverable;
	}

	/**
	 * Server resources of this type are limited by the license; agent resources are not counted.
	 */
	@Override
	public void validateInsert(boolean agentResource) throws BasicValidationException, DAOException
	{
		// Agent resources skip the license check. For a server resource the check may throw
		// BasicValidationException, which refuses the insert.
		if (!agentResource)
			ProjectContext.getInstance().getProjectUtilities().validateAS4ResourceInsert();
	}
}
