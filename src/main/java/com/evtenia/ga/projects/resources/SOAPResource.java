package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.ga.projects.tasks.webservices.WebServiceConnectionInfo;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A SOAP web service: its WSDL and the address it is called at.
 */
public class SOAPResource extends Resource
{
	private static final long serialVersionUID = 969344330840410701L;

	public static final String TYPE = "soap";

	private String WSDLURL = null;
	private String webServiceURL = null;
	private String user = null;
	private String password = null;
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;
	private String connectionTimeout = null;
	private String readTimeout = null;
	private String proxyHost = null;
	private String proxyPort = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getWSDLURL()
	{
		return this.WSDLURL;
	}

	public void setWSDLURL(String WSDLURL)
	{
		this.WSDLURL = WSDLURL;
	}

	public String getWebServiceURL()
	{
		return this.webServiceURL;
	}

	public void setWebServiceURL(String webServiceURL)
	{
		this.webServiceURL = webServiceURL;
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

	public String getProxyHost()
	{
		return this.proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public String getProxyPort()
	{
		return this.proxyPort;
	}

	public void setProxyPort(String proxyPort)
	{
		this.proxyPort = proxyPort;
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
		return StringUtilities.isEmpty(getWSDLURL()) ? getWebServiceURL() : getWSDLURL();
	}

	/**
	 * The settings the web service tasks connect with.
	 */
	public WebServiceConnectionInfo buildConnectionInfo() throws CryptoException
	{
		WebServiceConnectionInfo info = new WebServiceConnectionInfo();
		info.setUser(getUser());
		info.setPassword(decrypt(getPassword(), getPasswordIsEncrypted()));
		info.setConnectionTimeout(StringUtilities.isEmpty(getConnectionTimeout()) ? 60 : Integer.parseInt(getConnectionTimeout()));
		info.setReadTimeout(StringUtilities.isEmpty(getReadTimeout()) ? 0 : Integer.parseInt(getReadTimeout()));
		info.setProxyHost(getProxyHost());
		info.setProxyPort(StringUtilities.isEmpty(getProxyPort()) ? 0 : Integer.parseInt(getProxyPort()));
		return info;
	}
}
