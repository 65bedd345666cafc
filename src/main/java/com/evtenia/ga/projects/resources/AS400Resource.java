package com.evtenia.ga.projects.resources;

/**
 * An IBM i system.
 */
public class AS400Resource extends Resource
{
	private static final long serialVersionUID = 626107273972485112L;

	/**
	 * Returned by getResourceType to identify this kind of resource.
	 */
	public static final String TYPE = "as400";

	private String host = null;
	/**
	 * The login is stored as plain settings.
	 */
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

	public String getHost()
	{
		return this.host;
	}

	public void setHost(String host)
	{
		this.host = host;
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
}
