package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Another server of this product whose projects are browsed and run remotely: its host (and up to
 * three alternates tried in turn), whether it is reached over HTTP or HTTPS, and the login.
 */
public class GADirectorResource extends Resource
{
	private static final long serialVersionUID = -4612011364580377612L;

	/**
	 * Returned by getResourceType to identify this kind of resource.
	 */
	public static final String TYPE = "gadirector";

	private String host = null;
	/**
	 * All ports are kept as text, and getServerURL takes an int, so callers must parse them first.
	 */
	private String port = null;
	/**
	 * The alternates come in host and port pairs, and each pair is independent of the main host.
	 */
	private String firstAlternateHost = null;
	private String firstAlternatePort = null;
	private String secondAlternateHost = null;
	private String secondAlternatePort = null;
	private String thirdAlternateHost = null;
	private String thirdAlternatePort = null;
	/**
	 * Kept as text; this class never parses it.
	 */
	private String connectionType = null;
	private String baseUrl = null;
	private String user = null;
	private String password = null;
	/**
	 * This flag and the next apply to password only.
	 */
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;
	private String remoteDomain = null;
	private String verifyHostName = null;
	private String connectionTimeout = null;
	private String readTimeout = null;

	public String getResourceType()
	{
		return TYPE;
	}

	/**
	 * The address of the server's web application: scheme, host, port (when given, greater than
	 * 0) and base path, such as "https://h:8001/app".
	 */
	public static String getServerURL(boolean usingHTTPS, String host, int port, String baseUrl)
	{
		StringBuilder sb = new StringBuilder(usingHTTPS ? "https://" : "http://");
		sb.append(host);
		if (port > 0)
			sb.append(':').append(port);
		if (!StringUtilities.isEmpty(baseUrl))
		{
			if (!baseUrl.startsWith("/"))
				sb.append('/');
			sb.append(baseUrl);
		}
		return sb.toString();
	}

	public HttpURLConnection getHttpUrlConnection(String url) throws IOException
	{
		// The cast holds for http and https URLs; other schemes throw ClassCastException.
		return (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * An SSL context that trusts the certificates the JVM trusts.
	 */
	public SSLContext createSSLContext() throws GeneralSecurityException
	{
		SSLContext context = SSLContext.getInstance("TLS");
		// Null arguments select the JVM's default key managers, trust managers and random source.
		context.init(null, null, null);
		return context;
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

	public String getFirstAlternateHost()
	{
		return this.firstAlternateHost;
	}

	public void setFirstAlternateHost(String firstAlternateHost)
	{
		this.firstAlternateHost = firstAlternateHost;
	}

	public String getFirstAlternatePort()
	{
		return this.firstAlternatePort;
	}

	public void setFirstAlternatePort(String firstAlternatePort)
	{
		this.firstAlternatePort = firstAlternatePort;
	}

	public String getSecondAlternateHost()
	{
		return this.secondAlternateHost;
	}

	public void setSecondAlternateHost(String secondAlternateHost)
	{
		this.secondAlternateHost = secondAlternateHost;
	}

	public String getSecondAlternatePort()
	{
		return this.secondAlternatePort;
	}

	public void setSecondAlternatePort(String secondAlternatePort)
	{
		this.secondAlternatePort = secondAlternatePort;
	}

	public String getThirdAlternateHost()
	{
		return this.thirdAlternateHost;
	}

	public void setThirdAlternateHost(String thirdAlternateHost)
	{
		this.thirdAlternateHost = thirdAlternateHost;
	}

	public String getThirdAlternatePort()
	{
		return this.thirdAlternatePort;
	}

	public void setThirdAlternatePort(String thirdAlternatePort)
	{
		this.thirdAlternatePort = thirdAlternatePort;
	}

	public String getConnectionType()
	{
		return this.connectionType;
	}

	public void setConnectionType(String connectionType)
	{
		this.connectionType = connectionType;
	}

	public String getBaseUrl()
	{
		return this.baseUrl;
	}

	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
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

	public String getRemoteDomain()
	{
		return this.remoteDomain;
	}

	public void setRemoteDomain(String remoteDomain)
	{
		this.remoteDomain = remoteDomain;
	}

	public String getVerifyHostName()
	{
		return this.verifyHostName;
	}

	public void setVerifyHostName(String verifyHostName)
	{
		this.verifyHostName = verifyHostName;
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
}
