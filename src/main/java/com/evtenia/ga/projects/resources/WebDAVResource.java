package com.evtenia.ga.projects.resources;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A WebDAV server.
 */
public class WebDAVResource extends Resource
{
	private static final long serialVersionUID = 843730029668674040L;

	/**
	 * Lower case, which matches ResourceURL, since it lower-cases the type of a resource URL.
	 */
	public static final String TYPE = "webdav";

	private String url = null;
	private String user = null;
	private String password = null;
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
	 * The host of the URL, or null when the URL is not set or not valid.
	 */
	public String getHost()
	{
		try
		{
			// The URL is parsed again on every call.
			return getUrl() == null ? null : new URL(getUrl()).getHost();
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}

	/**
	 * The port written in the URL, or null when the URL names none or is not set or not valid.
	 */
	public String getPort()
	{
		try
		{
			int port = getUrl() == null ? -1 : new URL(getUrl()).getPort();
			return port == -1 ? null : String.valueOf(port);
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}
}
