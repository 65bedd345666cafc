package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A REST web service.
 */
public class RESTResource extends Resource
{
	private static final long serialVersionUID = 47711954679507231L;

	public static final String TYPE = "rest";

	private String url = null;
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

	@Override
	public boolean isTestResourceAllowed()
	{
		return true;
	}

	/**
	 * Connects to the address and reports the HTTP status.
	 */
	@Override
	protected void runTest(List<LogMessage> messages) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(getTestURL()).openConnection();
		try
		{
			c.setConnectTimeout(StringUtilities.isEmpty(getConnectionTimeout()) ? 60000 : Integer.parseInt(getConnectionTimeout()) * 1000);
			c.setReadTimeout(StringUtilities.isEmpty(getReadTimeout()) ? 60000 : Integer.parseInt(getReadTimeout()) * 1000);
			messages.add(new LogMessage(MessageType.INFO, c.getURL() + ": " + c.getResponseCode() + " " + c.getResponseMessage()));
		}
		finally
		{
			c.disconnect();
		}
	}

	protected String getTestURL()
	{
		return getUrl();
	}
}
