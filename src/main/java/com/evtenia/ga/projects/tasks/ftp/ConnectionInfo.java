package com.evtenia.ga.projects.tasks.ftp;

import java.io.Serializable;

/**
 * Where and how a file transfer session connects: host, port, login (plain password), timeout in
 * seconds and whether the transfer rate is throttled.
 */
public abstract class ConnectionInfo implements Serializable
{
	private static final long serialVersionUID = -1961347155598373458L;

	private String host = null;
	/**
	 * 0 until set. FTPConnectionInfo sets 21, and fill always sets a port.
	 */
	private int port = 0;
	private String user = null;
	/**
	 * Plain text: fill stores it after decryption.
	 */
	private String password = null;
	/**
	 * In seconds; FTPImpl multiplies by 1000, so 60 gives a 60000 ms connect timeout.
	 */
	private int connectionTimeout = 60;
	private boolean throttled = false;

	public String getHost()
	{
		return this.host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return this.port;
	}

	public void setPort(int port)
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

	public int getConnectionTimeout()
	{
		return this.connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public boolean isThrottled()
	{
		return this.throttled;
	}

	public void setThrottled(boolean throttled)
	{
		this.throttled = throttled;
	}
}
