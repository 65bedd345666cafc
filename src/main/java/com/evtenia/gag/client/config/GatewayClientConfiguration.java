package com.evtenia.gag.client.config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the connection to one gateway controller: its address, whether it is enabled and started automatically, the thread pool, the shared secret, TLS and the service mappings.
 */
public class GatewayClientConfiguration {
	private String controllerAddress;
	private int controllerPort;
	private boolean enabled;
	private boolean autoStart;
	private int minThreads;
	private int maxThreads;
	private long threadKeepAlive;
	/**
	 * Held as a plain String.
	 */
	private String sharedSecret;
	private GatewayClientSSLConfiguration sslConfig;
	/**
	 * Starts as an empty list. setMappings may replace it with null, and getMappings returns the
	 * list itself, so callers' changes alter this configuration.
	 */
	private List<ServiceMapping> mappings = new ArrayList<ServiceMapping>();

	public String getControllerAddress() {
		return controllerAddress;
	}

	public void setControllerAddress(String controllerAddress) {
		this.controllerAddress = controllerAddress;
	}

	public int getControllerPort() {
		return controllerPort;
	}

	public void setControllerPort(int controllerPort) {
		this.controllerPort = controllerPort;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public int getMinThreads() {
		return minThreads;
	}

	public void setMinThreads(int minThreads) {
		this.minThreads = minThreads;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public long getThreadKeepAlive() {
		return threadKeepAlive;
	}

	public void setThreadKeepAlive(long threadKeepAlive) {
		this.threadKeepAlive = threadKeepAlive;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	public void setSharedSecret(String sharedSecret) {
		this.sharedSecret = sharedSecret;
	}

	public GatewayClientSSLConfiguration getSslConfig() {
		return sslConfig;
	}

	public void setSslConfig(GatewayClientSSLConfiguration sslConfig) {
		this.sslConfig = sslConfig;
	}

	public List<ServiceMapping> getMappings() {
		return mappings;
	}

	public void setMappings(List<ServiceMapping> mappings) {
		this.mappings = mappings;
	}

	/**
	 * @return the controller's address and port (resolved when possible)
	 */
	public InetSocketAddress getControllerSocketAddress() {
		// A new address is built and resolved on each call. An unresolvable name gives an
		// unresolved address rather than an error. A null host or a port outside 0 to 65535 throws
		// IllegalArgumentException.
		return new InetSocketAddress(controllerAddress, controllerPort);
	}
}
