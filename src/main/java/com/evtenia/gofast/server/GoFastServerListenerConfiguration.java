package com.evtenia.gofast.server;

import java.net.InetAddress;

/**
 * One listener of a GoFast server: the control address and port and the TLS settings of its connections.
 */
public class GoFastServerListenerConfiguration {
	private InetAddress controlAddress;
	/**
	 * Not range-checked here; any int is accepted.
	 */
	private int controlPort = 8002;
	/**
	 * Held as free text with NONE as the default; the value is not checked when it is set.
	 */
	private String clientAuthentication = "NONE";
	private String sslContextProtocol = "TLS";
	/**
	 * Both arrays stay null unless set. They are kept as given, not copied, so a caller that
	 * changes its array afterwards changes this configuration.
	 */
	private String[] enabledSslProtocols;
	private String[] enabledCipherSuites;
	/**
	 * The file, password, alias and provider settings of both stores stay null until set.
	 */
	private String keyStoreFile;
	private String keyStorePassword;
	/**
	 * The key store and trust store types are separate settings. Setting one of them to another
	 * type, such as PKCS12, leaves the other at JKS.
	 */
	private String keyStoreType = "JKS";
	private String keyStoreProvider;
	/**
	 * keyPassword is held apart from keyStorePassword, so the key entry and the store can have
	 * different passwords.
	 */
	private String keyAlias;
	private String keyPassword;
	private String trustStoreFile;
	private String trustStorePassword;
	private String trustStoreType = "JKS";
	private String trustStoreProvider;

	public InetAddress getControlAddress() {
		return controlAddress;
	}

	public void setControlAddress(InetAddress controlAddress) {
		this.controlAddress = controlAddress;
	}

	public int getControlPort() {
		return controlPort;
	}

	public void setControlPort(int controlPort) {
		this.controlPort = controlPort;
	}

	public String getClientAuthentication() {
		return clientAuthentication;
	}

	public void setClientAuthentication(String clientAuthentication) {
		this.clientAuthentication = clientAuthentication;
	}

	public String getSslContextProtocol() {
		return sslContextProtocol;
	}

	public void setSslContextProtocol(String sslContextProtocol) {
		this.sslContextProtocol = sslContextProtocol;
	}

	public String[] getEnabledSslProtocols() {
		return enabledSslProtocols;
	}

	public void setEnabledSslProtocols(String[] enabledSslProtocols) {
		this.enabledSslProtocols = enabledSslProtocols;
	}

	public String[] getEnabledCipherSuites() {
		return enabledCipherSuites;
	}

	public void setEnabledCipherSuites(String[] enabledCipherSuites) {
		this.enabledCipherSuites = enabledCipherSuites;
	}

	public String getKeyStoreFile() {
		return keyStoreFile;
	}

	public void setKeyStoreFile(String keyStoreFile) {
		this.keyStoreFile = keyStoreFile;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public String getKeyStoreType() {
		return keyStoreType;
	}

	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	public String getKeyStoreProvider() {
		return keyStoreProvider;
	}

	public void setKeyStoreProvider(String keyStoreProvider) {
		this.keyStoreProvider = keyStoreProvider;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public String getTrustStoreFile() {
		return trustStoreFile;
	}

	public void setTrustStoreFile(String trustStoreFile) {
		this.trustStoreFile = trustStoreFile;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	public String getTrustStoreType() {
		return trustStoreType;
	}

	public void setTrustStoreType(String trustStoreType) {
		this.trustStoreType = trustStoreType;
	}

	public String getTrustStoreProvider() {
		return trustStoreProvider;
	}

	public void setTrustStoreProvider(String trustStoreProvider) {
		this.trustStoreProvider = trustStoreProvider;
	}
}
