package com.evtenia.ga.projects.resources;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.projects.context.ProjectContext;

/**
 * A PeSIT partner: its host and port and the server and requester ids.
 */
public class PeSITResource extends Resource
{
	private static final long serialVersionUID = 793674718516898444L;

	public static final String TYPE = "pesit";

	private String host = null;
	private String port = null;
	/**
	 * These are the PeSIT server and requester identifiers, stored as given.
	 */
	private String serverId = null;
	private String requesterId = null;
	private String user = null;
	private String password = null;
	/**
	 * Resource.decrypt decrypts the password only when this flag reads true. With a null flag the
	 * stored value is used as is.
	 */
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getHost()
	{
		return this.host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getPort()
	{
		return this.port;
	}

	public void setPort(String port)
	{
		this.port = port;
	}

	public String getServerId()
	{
		return this.serverId;
	}

	public void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	public String getRequesterId()
	{
		return this.requesterId;
	}

	public void setRequesterId(String requesterId)
	{
		this.requesterId = requesterId;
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
		// This replaces the default check entirely: getLicensedFeature is not consulted. Agent
		// resources skip the check, and server ones go through the PeSIT-specific rule in the
		// project utilities.
		if (!agentResource)
			ProjectContext.getInstance().getProjectUtilities().validatePeSITResourceInsert();
	}
}
