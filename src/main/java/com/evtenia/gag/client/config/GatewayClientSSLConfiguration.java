package com.evtenia.gag.client.config;

import java.io.Serializable;

/**
 * The TLS settings of the connection to a gateway controller.
 */
public class GatewayClientSSLConfiguration implements Serializable {
	/**
	 * Kept at 1 so serialized forms stay loadable after compatible field changes. Fields added
	 * later load with their default values.
	 */
	private static final long serialVersionUID = 1L;

	private boolean sslEnabled;
	private String sslContextProtocol;
	/**
	 * Stored apart from sslContextProtocol. Nothing here picks one over the other.
	 */
	private String defaultSslContextProtocol;
	private boolean implicitTrust;
	private String serverCertificateStore;
	private String serverCertificateStoreType;
	/**
	 * A plain String, serialized with the rest of the object.
	 */
	private String serverCertificateStorePassword;
	private String serverCertificateStoreProvider;

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	public String getSslContextProtocol() {
		return sslContextProtocol;
	}

	public void setSslContextProtocol(String sslContextProtocol) {
		this.sslContextProtocol = sslContextProtocol;
	}

	public String getDefaultSslContextProtocol() {
		return defaultSslContextProtocol;
	}

	public void setDefaultSslContextProtocol(String defaultSslContextProtocol) {
		this.defaultSslContextProtocol = defaultSslContextProtocol;
	}

	public boolean isImplicitTrust() {
		return implicitTrust;
	}

	public void setImplicitTrust(boolean implicitTrust) {
		this.implicitTrust = implicitTrust;
	}

	public String getServerCertificateStore() {
		return serverCertificateStore;
	}

	public void setServerCertificateStore(String serverCertificateStore) {
		this.serverCertificateStore = serverCertificateStore;
	}

	public String getServerCertificateStoreType() {
		return serverCertificateStoreType;
	}

	public void setServerCertificateStoreType(String serverCertificateStoreType) {
		this.serverCertificateStoreType = serverCertificateStoreType;
	}

	public String getServerCertificateStorePassword() {
		return serverCertificateStorePassword;
	}

	public void setServerCertificateStorePassword(String serverCertificateStorePassword) {
		this.serverCertificateStorePassword = serverCertificateStorePassword;
	}

	public String getServerCertificateStoreProvider() {
		return serverCertificateStoreProvider;
	}

	public void setServerCertificateStoreProvider(String serverCertificateStoreProvider) {
		this.serverCertificateStoreProvider = serverCertificateStoreProvider;
	}
}
