package com.evtenia.ga.projects.resources;

/**
 * A mail box read over POP3 or IMAP.
 */
public class MailBoxResource extends Resource
{
	private static final long serialVersionUID = 521517588572697042L;

	public static final String TYPE = "mailbox";

	/**
	 * There is no getLicensedFeature override, so validateInsert puts no license limit on mailbox
	 * resources.
	 */
	private String host = null;
	private String port = null;
	private String protocol = null;
	private String user = null;
	private String password = null;
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;
	/**
	 * Kept as a String like every setting, because compareVersion and the XML storage only handle
	 * String bean properties.
	 */
	private String useSSL = null;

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

	public String getProtocol()
	{
		return this.protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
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

	public String getUseSSL()
	{
		return this.useSSL;
	}

	public void setUseSSL(String useSSL)
	{
		this.useSSL = useSSL;
	}
}
