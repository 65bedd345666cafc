package com.evtenia.ga.projects.resources;

import com.evtenia.commons.license.ProductFeature;

/**
 * A message queue server.
 */
public class MQResource extends Resource
{
	private static final long serialVersionUID = 231604525700152400L;

	public static final String TYPE = "mq";

	private String host = null;
	private String port = null;
	private String queueManager = null;
	private String channel = null;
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

	public String getQueueManager()
	{
		return this.queueManager;
	}

	public void setQueueManager(String queueManager)
	{
		this.queueManager = queueManager;
	}

	public String getChannel()
	{
		return this.channel;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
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
	 * Makes Resource.validateInsert check the MQ_TASK license quantity before a new MQ resource is
	 * stored.
	 */
	@Override
	protected ProductFeature getLicensedFeature()
	{
		return ProductFeature.MQ_TASK;
	}
}
