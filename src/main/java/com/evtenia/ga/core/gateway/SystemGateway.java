package com.evtenia.ga.core.gateway;

import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.dpa.jgroups.ClusterUtil;
import com.evtenia.gag.client.ControllerClient.Status;
import com.evtenia.gag.client.config.ServiceMapping;
import com.evtenia.gag.client.utils.ProxyStatus;
import com.evtenia.gag.client.utils.ProxyStatusMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jgroups.Address;

/**
 * Contains information on a registered network gateway
 */
public class SystemGateway implements Serializable
{
	/**
	 * Changing this breaks deserialization of instances serialized under the old value.
	 */
	private static final long serialVersionUID = 4052124282513783187L;
	
	private String systemName = null;
	/**
	 * Kept as bytes and converted through ClusterUtil on each get and set, so the field stays
	 * serializable.
	 */
	private byte[] address = null;
	private String controllerAddress = null;
	private int controllerPort = 0;
	private boolean enabled = false;
	private boolean autoStart = false;
	private int negotiatedProtocol = 0;
	private ProxyConfig proxyConfig = null;
	private ProxyStatusMap proxyStatusMap = null;
	private int minThreads = 0;
	private int maxThreads = 0;
	private long threadKeepAlive = 0l;
	private String sharedSecret = null;
	private Status status = null;
	private String statusErrorMessage = null;
	/**
	 * Derived by setProxyStatusMap; the setter below overwrites the derived count.
	 */
	private int activeProxies = 0;
	//SSL
	private boolean sslEnabled = false;
    private String sslContextProtocol = null;
    private String sslDefaultContextProtocol = null;
    private boolean implicitTrust = false;
    private String serverCertificateStore = null;
    private String serverCertificateStoreType = null;
    private String serverCertificateStorePassword = null;
    private String serverCertificateStoreProvider = null;
    //Service mappings
	private List<ServiceMapping> serviceMappings = new ArrayList<ServiceMapping>();
	//Error flag
	private boolean hasErrors = false;

	/**
	 * @return The cluster member system name of this gateway
	 */
    public String getSystemName()
    {
		return systemName;
	}

    /**
	 * @param desc The cluster member system name of this gateway
	 */
	public void setSystemName(String desc)
	{
		this.systemName = desc;
	}

	/**
	 * @return The cluster member system address of this gateway
	 */
	public Address getSystemAddress()
	{
		// Each call decodes a new Address from the stored bytes.
		return ClusterUtil.bytesToAddress(address);
	}

	/**
	 * @param address The cluster member system address of this gateway
	 */
	public void setSystemAddress(Address address)
	{
		this.address = ClusterUtil.addressToBytes(address);
	}
	
	/**
	 * @return Gateway controller address
	 */
	public String getControllerAddress()
	{
		return controllerAddress;
	}

	/**
	 * @param controllerAddress Gateway controller address
	 */
	public void setControllerAddress(String controllerAddress)
	{
		this.controllerAddress = controllerAddress;
	}

	/**
	 * @return Gateway controller port
	 */
	public int getControllerPort()
	{
		return controllerPort;
	}

	/**
	 * @param controllerPort Gateway controller port
	 */
	public void setControllerPort(int controllerPort)
	{
		this.controllerPort = controllerPort;
	}
	
	/**
	 * @return Amount of active proxies
	 */
	public int getActiveProxies()
	{
		return activeProxies;
	}

	/**
	 * @param activeProxies Amount of active proxies
	 */
	public void setActiveProxies(int activeProxies)
	{
		this.activeProxies = activeProxies;
	}

	/**
	 * @return True if gateway is enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @param enabled True if gateway is enabled
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	/**
	 * Utility method to display enabled state
	 * @return Human readable string
	 */
	public String getDisplayEnabled()
	{
		// Text comes from the system log locale, not the UI locale.
		if(enabled)
			return GatewayMessages.getSystemString("text.yes");
		return GatewayMessages.getSystemString("text.no");
	}

	/**
	 * @return True if there are errors
	 */
	public boolean isHasErrors()
	{
		return hasErrors;
	}

	/**
	 * @return Gateway status
	 */
	public Status getStatus()
    {
		return status;
	}

	/**
	 * @param status Gateway status
	 */
	public void setStatus(Status status)
	{
		this.status = status;
	}

	/**
	 * @return The status error message (if applicable)
	 */
    public String getStatusErrorMessage()
    {
		return statusErrorMessage;
	}

    /**
	 * @param statusErrorMessage The status error message (if applicable)
	 */
	public void setStatusErrorMessage(String statusErrorMessage)
	{
		this.statusErrorMessage = statusErrorMessage;
	}
	
	/**
	 *  @return The configured autostart value
	 */
	public boolean isAutoStart()
	{
		return autoStart;
	}
	
	/**
     * @param autoStart The configured autostart value
     */
	public void setAutoStart(boolean autoStart)
	{
		this.autoStart = autoStart;
	}

	/**
	 *  @return The negotiated protocol version between the gateway and the gateway controller
	 */
	public int getNegotiatedProtocolVersion()
	{
		return negotiatedProtocol;
	}
	
	/**
     * @param version The negotiated protocol version between the gateway and the gateway controller
     */
	public void setNegotiatedProtocolVersion(int version)
	{
		this.negotiatedProtocol = version;
	}
	
	/**
	 *  @param proxyConfig Proxy configuration
	 */
	public void setProxyConfig(ProxyConfig proxyConfig)
	{
		this.proxyConfig = proxyConfig;
	}

	/**
	 * @return Proxy configuration
	 */
	public ProxyConfig getProxyConfig()
	{
		return proxyConfig;
	}

	/**
	 *  @return The proxy status map
	 */
	public ProxyStatusMap getProxyStatusMap()
	{
		return proxyStatusMap;
	}
	
	/**
	 *  @param proxyStatusMap The proxy status map; also recounts active proxies and the error flag
	 */
	public void setProxyStatusMap(ProxyStatusMap proxyStatusMap)
	{
		// Both derived values are reset first, so a null map leaves zero active proxies and no
		// errors.
		activeProxies = 0;
		hasErrors = false;
		this.proxyStatusMap = proxyStatusMap;
		if(proxyStatusMap != null)
		{
			for(ProxyStatus p : proxyStatusMap.getValues())
			{
				// A proxy counted as active is never checked for errors, so an error counts only
				// on an inactive proxy.
				if(p.isActive())
					activeProxies++;
				else if(p.isError())
					hasErrors = true;
			}
		}
	}

	/**
	 * @param minThreads Minimum thread pool size
	 */
	public void setMinThreads(int minThreads)
	{
		this.minThreads = minThreads;
	}

	/**
	 * @return Minimum thread pool size
	 */
	public int getMinThreads()
	{
		return minThreads;
	}

	/**
	 * @param maxThreads Maximum thread pool size
	 */
	public void setMaxThreads(int maxThreads)
	{
		this.maxThreads = maxThreads;
	}

	/**
	 * @return Maximum thread pool size
	 */
	public int getMaxThreads()
	{
		return maxThreads;
	}

	/**
	 * @param threadKeepAlive Thread keep alive value
	 */
	public void setThreadKeepAlive(long threadKeepAlive)
	{
		this.threadKeepAlive = threadKeepAlive;
	}

	/**
	 * @return Thread keep alive value
	 */
	public long getThreadKeepAlive()
	{
		return threadKeepAlive;
	}

	/**
	 * @return Connection shared secret
	 */
	public String getSharedSecret()
	{
		return sharedSecret;
	}

	/**
	 * @param sharedSecret Connection shared secret
	 */
	public void setSharedSecret(String sharedSecret)
	{
		this.sharedSecret = sharedSecret;
	}
	
	/**
	 * @return Enabled state for SSL
	 */
	public boolean isSslEnabled()
	{
		return sslEnabled;
	}

	/**
	 * @param sslEnabled True if SSL is enabled
	 */
	public void setSslEnabled(boolean sslEnabled)
	{
		this.sslEnabled = sslEnabled;
	}

	/**
	 * @return Client context protocol
	 */
	public String getSslContextProtocol()
	{
		return sslContextProtocol;
	}

	/**
	 * @param contextProtocol Client context protocol
	 */
	public void setSslContextProtocol(String contextProtocol)
	{
		this.sslContextProtocol = contextProtocol;
	}

	/**
	 * @return Client default context protocol
	 */
	public String getSslDefaultContextProtocol()
	{
		return sslDefaultContextProtocol;
	}

	/**
	 * @param defaultContextProtocol Client default context protocol
	 */
	public void setSslDefaultContextProtocol(String defaultContextProtocol)
	{
		this.sslDefaultContextProtocol = defaultContextProtocol;
	}

	/**
	 * @return True if this gateway implicitly trust all certificates received
	 */
	public boolean isImplicitTrust()
	{
		return implicitTrust;
	}

	/**
	 * @param implicitTrust True if this gateway implicitly trust all certificates received
	 */
	public void setImplicitTrust(boolean implicitTrust)
	{
		this.implicitTrust = implicitTrust;
	}

	/**
	 * @return Default server certificate store
	 */
	public String getServerCertificateStore()
	{
		return serverCertificateStore;
	}

	/**
	 * @param certificateStore Default server certificate store
	 */
	public void setServerCertificateStore(String certificateStore)
	{
		this.serverCertificateStore = certificateStore;
	}

	/**
	 * @return Default server certificate store type
	 */
	public String getServerCertificateStoreType()
	{
		return serverCertificateStoreType;
	}

	/**
	 * @param certificateStoreType Default server certificate store type
	 */
	public void setServerCertificateStoreType(String certificateStoreType)
	{
		this.serverCertificateStoreType = certificateStoreType;
	}

	/**
	 * @return Default server certificate store password
	 */
	public String getServerCertificateStorePassword()
	{
		return serverCertificateStorePassword;
	}

	/**
	 * @param certificateStorePassword Default server certificate store password
	 */
	public void setServerCertificateStorePassword(String certificateStorePassword)
	{
		this.serverCertificateStorePassword = certificateStorePassword;
	}

	/**
	 * @return Default server certificate store provider
	 */
	public String getServerCertificateStoreProvider()
	{
		return serverCertificateStoreProvider;
	}

	/**
	 * @param certificateStoreProvider Default server certificate store provider
	 */
	public void setServerCertificateStoreProvider(String certificateStoreProvider)
	{
		this.serverCertificateStoreProvider = certificateStoreProvider;
	}
	
	/**
	 *  @param serviceMappings Service mappings
	 */
	public void setServiceMappings(List<ServiceMapping> serviceMappings)
	{
		// The list is stored by reference, so later changes by the caller show through.
		this.serviceMappings = serviceMappings;
	}

	/**
	 * @return Service mappings
	 */
	public List<ServiceMapping> getServiceMappings()
	{
		return serviceMappings;
	}
	
	/**
	 * @return True if gateway is in disconnected or disconnecting state
	 */
	public boolean isStopped()
	{
		// A null status counts as neither stopped, connected, connecting nor retrying.
		if(status == Status.DISCONNECTING || status == Status.DISCONNECTED)
			return true;
		return false;
	}
	
	/**
	 * @return True if gateway is in connected state
	 */
	public boolean isConnected()
	{
		if(status == Status.CONNECTED)
			return true;
		return false;
	}
	
	/**
	 * @return True if gateway is in connecting state
	 */
	public boolean isConnecting()
	{
		if(status == Status.CONNECTING)
			return true;
		return false;
	}
	
	/**
	 * @return True if gateway is in retrying state
	 */
	public boolean isRetrying()
	{
		if(status == Status.RETRYING)
			return true;
		return false;
	}
}
