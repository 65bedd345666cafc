package com.evtenia.commons.net;

import java.io.Serializable;

/**
 * The proxy server that outgoing connections go through: its kind, address and credentials,
 * and whether host names are resolved by the proxy rather than locally.
 */
public class ProxyConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults: an HTTP proxy with no host, port 0, no credentials and local name resolution.
	 */
	private ProxyType proxyType = ProxyType.HTTP;
	private String host = null;
	private int port = 0;
	private String user = null;
	private String password = null;
	private boolean resolveAtProxy = false;

	public ProxyType getProxyType() {
		return proxyType;
	}

	public void setProxyType(ProxyType proxyType) {
		this.proxyType = proxyType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The port is not range-checked; any int is stored as given.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isResolveAtProxy() {
		return resolveAtProxy;
	}

	public void setResolveAtProxy(boolean resolveAtProxy) {
		this.resolveAtProxy = resolveAtProxy;
	}
}
