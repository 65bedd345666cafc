package com.evtenia.ga.projects.resources;

/**
 * A Windows (SMB) network share.
 */
public class SMBResource extends Resource
{
	private static final long serialVersionUID = 784697250530714974L;

	/**
	 * Lower case, which matches ResourceURL, since it lower-cases the type of a resource URL.
	 */
	public static final String TYPE = "smb";

	/**
	 * All settings, flags included, are held as strings as stored. Each is null until set, and
	 * none is checked here.
	 */
	private String host = null;
	private String shareName = null;
	private String path = null;
	private String domain = null;
	private String user = null;
	private String password = null;
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;
	private String useLoggedInUserCredentials = null;
	private String clientType = null;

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

	public String getShareName()
	{
		return this.shareName;
	}

	public void setShareName(String shareName)
	{
		this.shareName = shareName;
	}

	public String getPath()
	{
		return this.path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getDomain()
	{
		return this.domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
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

	public String getUseLoggedInUserCredentials()
	{
		return this.useLoggedInUserCredentials;
	}

	public void setUseLoggedInUserCredentials(String useLoggedInUserCredentials)
	{
		this.useLoggedInUserCredentials = useLoggedInUserCredentials;
	}

	public String getClientType()
	{
		return this.clientType;
	}

	public void setClientType(String clientType)
	{
		this.clientType = clientType;
	}
}
