package com.evtenia.ga.projects.tasks.webservices;

/**
 * How the web service tasks and tools connect to a service: the credentials (basic
 * authentication), the timeouts in seconds (0 for none) and an optional HTTP proxy.
 */
public class WebServiceConnectionInfo
{
	private String user = null;
	private String password = null;
	/**
	 * Defaults are a 60 second connect timeout and no read timeout; a proxy port of 0 lets the
	 * client builder fall back to 8080.
	 */
	private int connectionTimeout = 60;
	private int readTimeout = 0;
	private String proxyHost = null;
	private int proxyPort = 0;

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * The connect timeout in seconds; 0 for none.
	 */
	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * The read timeout in seconds; 0 for none.
	 */
	public int getReadTimeout()
	{
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	public String getProxyHost()
	{
		return proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public boolean hasProxy()
	{
		// A host of only blanks counts as no proxy, so an empty expansion disables the proxy
		// instead of failing.
		return proxyHost != null && !proxyHost.trim().isEmpty();
	}

	public boolean hasCredentials()
	{
		// An empty user means no basic authentication; a password set without a user is ignored.
		return user != null && !user.isEmpty();
	}
}
