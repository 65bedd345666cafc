package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.gofast.client.ClientConfiguration;

/**
 * A GoFast server.
 */
public class GoFastResource extends Resource
{
	/**
	 * Each resource class has its own fixed serialVersionUID. Changing it makes previously
	 * serialized instances of this class unreadable.
	 */
	private static final long serialVersionUID = 670459117695146876L;

	public static final String TYPE = "gofast";

	private String host = null;
	private String port = null;
	private String user = null;
	private String password = null;
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;
	private String connectionTimeout = null;
	private String readTimeout = null;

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

	public String getConnectionTimeout()
	{
		return this.connectionTimeout;
	}

	public void setConnectionTimeout(String connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public String getReadTimeout()
	{
		return this.readTimeout;
	}

	public void setReadTimeout(String readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	/**
	 * The client settings for this server.
	 */
	public ClientConfiguration getClientConfiguration()
	{
		ClientConfiguration conf = new ClientConfiguration();
		conf.setHost(getHost());
		// A null or empty port or timeout leaves the ClientConfiguration default in place. A value
		// that is not an integer throws NumberFormatException.
		if (!StringUtilities.isEmpty(getPort()))
			conf.setPort(Integer.parseInt(getPort()));
		if (!StringUtilities.isEmpty(getConnectionTimeout()))
			conf.setConnectionTimeout(Integer.parseInt(getConnectionTimeout()) * 1000);
		if (!StringUtilities.isEmpty(getReadTimeout()))
			conf.setReadTimeout(Integer.parseInt(getReadTimeout()) * 1000);
		return conf;
	}
}
