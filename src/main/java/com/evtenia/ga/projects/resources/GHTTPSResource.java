package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;

/**
 * A server of this product reached over HTTPS (the web client file transfer protocol).
 */
public class GHTTPSResource extends Resource
{
	private static final long serialVersionUID = 553891102639763738L;

	/**
	 * Returned by getResourceType to identify this kind of resource.
	 */
	public static final String TYPE = "ghttps";

	private String host = null;
	/**
	 * The port and the proxy port are kept as text and are not parsed here.
	 */
	private String port = null;
	private String user = null;
	private String password = null;
	/**
	 * Each secret has its own pair of string flags, which apply to that secret only.
	 */
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;
	private String baseUrl = null;
	private String connectionTimeout = null;
	private String readTimeout = null;
	/**
	 * The proxy login is separate from the server login and has its own flags.
	 */
	private String proxyHost = null;
	private String proxyPort = null;
	private String proxyUser = null;
	private String proxyPassword = null;
	private String proxyPasswordIsEncrypted = null;
	private String proxyPasswordIsRecoverable = null;
	/**
	 * Compared with KeyLocation.FILE's name in isFileBasedKeysConfigured. Any other value means
	 * file-based keys are not configured.
	 */
	private String keyLocation = null;
	/**
	 * The server store and the client store each have their own password, flags and store type.
	 */
	private String serverCertificateStore = null;
	private String serverCertificateStorePassword = null;
	private String serverCertificateStorePasswordIsEncrypted = null;
	private String serverCertificateStorePasswordIsRecoverable = null;
	private String serverCertificateStoreType = null;
	private String clientCertificateStore = null;
	private String clientCertificateStorePassword = null;
	private String clientCertificateStorePasswordIsEncrypted = null;
	private String clientCertificateStorePasswordIsRecoverable = null;
	private String clientCertificateStoreType = null;
	/**
	 * Names the entry in the client store, which is only meaningful when a client store is set.
	 */
	private String clientCertificateAlias = null;
	private String implicitTrust = null;
	/**
	 * The key vault, key name and key password are stored as given and are not used by
	 * isFileBasedKeysConfigured.
	 */
	private String keyVault = null;
	private String keyName = null;
	private String keyPassword = null;
	private String keyPasswordIsEncrypted = null;
	private String keyPasswordIsRecoverable = null;
	private String sslContextProtocol = null;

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

	public String getBaseUrl()
	{
		return this.baseUrl;
	}

	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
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

	public String getProxyUser()
	{
		return this.proxyUser;
	}

	public void setProxyUser(String proxyUser)
	{
		this.proxyUser = proxyUser;
	}

	public String getProxyPassword()
	{
		return this.proxyPassword;
	}

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}

	public String getProxyPasswordIsEncrypted()
	{
		return this.proxyPasswordIsEncrypted;
	}

	public void setProxyPasswordIsEncrypted(String proxyPasswordIsEncrypted)
	{
		this.proxyPasswordIsEncrypted = proxyPasswordIsEncrypted;
	}

	public String getProxyPasswordIsRecoverable()
	{
		return this.proxyPasswordIsRecoverable;
	}

	public void setProxyPasswordIsRecoverable(String proxyPasswordIsRecoverable)
	{
		this.proxyPasswordIsRecoverable = proxyPasswordIsRecoverable;
	}

	public String getKeyLocation()
	{
		return this.keyLocation;
	}

	public void setKeyLocation(String keyLocation)
	{
		this.keyLocation = keyLocation;
	}

	public String getServerCertificateStore()
	{
		return this.serverCertificateStore;
	}

	public void setServerCertificateStore(String serverCertificateStore)
	{
		this.serverCertificateStore = serverCertificateStore;
	}

	public String getServerCertificateStorePassword()
	{
		return this.serverCertificateStorePassword;
	}

	public void setServerCertificateStorePassword(String serverCertificateStorePassword)
	{
		this.serverCertificateStorePassword = serverCertificateStorePassword;
	}

	public String getServerCertificateStorePasswordIsEncrypted()
	{
		return this.serverCertificateStorePasswordIsEncrypted;
	}

	public void setServerCertificateStorePasswordIsEncrypted(String serverCertificateStorePasswordIsEncrypted)
	{
		this.serverCertificateStorePasswordIsEncrypted = serverCertificateStorePasswordIsEncrypted;
	}

	public String getServerCertificateStorePasswordIsRecoverable()
	{
		return this.serverCertificateStorePasswordIsRecoverable;
	}

	public void setServerCertificateStorePasswordIsRecoverable(String serverCertificateStorePasswordIsRecoverable)
	{
		this.serverCertificateStorePasswordIsRecoverable = serverCertificateStorePasswordIsRecoverable;
	}

	public String getServerCertificateStoreType()
	{
		return this.serverCertificateStoreType;
	}

	public void setServerCertificateStoreType(String serverCertificateStoreType)
	{
		this.serverCertificateStoreType = serverCertificateStoreType;
	}

	public String getClientCertificateStore()
	{
		return this.clientCertificateStore;
	}

	public void setClientCertificateStore(String clientCertificateStore)
	{
		this.clientCertificateStore = clientCertificateStore;
	}

	public String getClientCertificateStorePassword()
	{
		return this.clientCertificateStorePassword;
	}

	public void setClientCertificateStorePassword(String clientCertificateStorePassword)
	{
		this.clientCertificateStorePassword = clientCertificateStorePassword;
	}

	public String getClientCertificateStorePasswordIsEncrypted()
	{
		return this.clientCertificateStorePasswordIsEncrypted;
	}

	public void setClientCertificateStorePasswordIsEncrypted(String clientCertificateStorePasswordIsEncrypted)
	{
		this.clientCertificateStorePasswordIsEncrypted = clientCertificateStorePasswordIsEncrypted;
	}

	public String getClientCertificateStorePasswordIsRecoverable()
	{
		return this.clientCertificateStorePasswordIsRecoverable;
	}

	public void setClientCertificateStorePasswordIsRecoverable(String clientCertificateStorePasswordIsRecoverable)
	{
		this.clientCertificateStorePasswordIsRecoverable = clientCertificateStorePasswordIsRecoverable;
	}

	public String getClientCertificateStoreType()
	{
		return this.clientCertificateStoreType;
	}

	public void setClientCertificateStoreType(String clientCertificateStoreType)
	{
		this.clientCertificateStoreType = clientCertificateStoreType;
	}

	public String getClientCertificateAlias()
	{
		return this.clientCertificateAlias;
	}

	public void setClientCertificateAlias(String clientCertificateAlias)
	{
		this.clientCertificateAlias = clientCertificateAlias;
	}

	public String getImplicitTrust()
	{
		return this.implicitTrust;
	}

	public void setImplicitTrust(String implicitTrust)
	{
		this.implicitTrust = implicitTrust;
	}

	public String getKeyVault()
	{
		return this.keyVault;
	}

	public void setKeyVault(String keyVault)
	{
		this.keyVault = keyVault;
	}

	public String getKeyName()
	{
		return this.keyName;
	}

	public void setKeyName(String keyName)
	{
		this.keyName = keyName;
	}

	public String getKeyPassword()
	{
		return this.keyPassword;
	}

	public void setKeyPassword(String keyPassword)
	{
		this.keyPassword = keyPassword;
	}

	public String getKeyPasswordIsEncrypted()
	{
		return this.keyPasswordIsEncrypted;
	}

	public void setKeyPasswordIsEncrypted(String keyPasswordIsEncrypted)
	{
		this.keyPasswordIsEncrypted = keyPasswordIsEncrypted;
	}

	public String getKeyPasswordIsRecoverable()
	{
		return this.keyPasswordIsRecoverable;
	}

	public void setKeyPasswordIsRecoverable(String keyPasswordIsRecoverable)
	{
		this.keyPasswordIsRecoverable = keyPasswordIsRecoverable;
	}

	public String getSslContextProtocol()
	{
		return this.sslContextProtocol;
	}

	public void setSslContextProtocol(String sslContextProtocol)
	{
		this.sslContextProtocol = sslContextProtocol;
	}

	@Override
	public boolean isFileBasedKeysConfigured()
	{
		// Both conditions must hold: the key location must be FILE, and at least one certificate
		// store must be named. Store paths alone, under another location, give false.
		return KeyLocation.FILE.getName().equals(getKeyLocation())
				&& (!StringUtilities.isEmpty(getServerCertificateStore()) || !StringUtilities.isEmpty(getClientCertificateStore()));
	}
}
