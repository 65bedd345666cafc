package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.ga.projects.tasks.ftp.ConnectionInfo;

/**
 * The settings of a session with an HTTPS file server of the product: the web client context URL,
 * the read timeout and an optional HTTP proxy.
 */
public class GHTTPSConnectionInfo extends ConnectionInfo
{
	private static final long serialVersionUID = 2110346633262398105L;

	private String contextUrl = null;
	/**
	 * In seconds; GHTTPSImpl multiplies it by 1000, so 60 becomes 60000 ms.
	 */
	private int readTimeout = 0;
	/**
	 * The proxy is used only when this is non-null. Port, user and password are ignored otherwise.
	 */
	private String proxyHost = null;
	private int proxyPort = 0;
	private String proxyUser = null;
	private String proxyPassword = null;

	public GHTTPSConnectionInfo()
	{
		// Default HTTPS port; setPort can still change it.
		setPort(443);
	}

	/**
	 * The context path of the web client, for example "/webclient"; null for the default.
	 */
	public String getContextUrl()
	{
		return contextUrl;
	}

	public void setContextUrl(String contextUrl)
	{
		this.contextUrl = contextUrl;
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

	public String getProxyUser()
	{
		return proxyUser;
	}

	public void setProxyUser(String proxyUser)
	{
		this.proxyUser = proxyUser;
	}

	public String getProxyPassword()
	{
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}
}
