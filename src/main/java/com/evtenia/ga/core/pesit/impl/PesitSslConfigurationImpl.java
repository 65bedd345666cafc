package com.evtenia.ga.core.pesit.impl;

import com.otonet_lab.interfaces.PeSITSslConfiguration;

import java.io.File;

/**
 * The TLS settings of a PeSIT listener: the protocol (and the protocols and ciphers allowed), the
 * client authentication mode, and the key store and trust store.
 */
public class PesitSslConfigurationImpl implements PeSITSslConfiguration {

	/** No client certificate is asked for. */
	public final static String CLIENT_AUTH_NONE = "none";

	/**
	 * Whether the listener uses TLS at all. The other settings are held either way.
	 */
	private boolean enableSsl;
	private String protocol;
	private String[] protocolList;
	private String clientAuth;
	private String[] cipherList;
	private File keystoreFile;
	private String keystorePassword;
	private String keystoreProvider;
	private String keystoreType;
	private String keystoreAlias;
	private File truststoreFile;
	private String truststorePassword;
	private String truststoreProvider;
	private String truststoreType;

	/**
	 * Every value is kept as given with no checks. A null stays null and its getter returns it.
	 */
	public PesitSslConfigurationImpl(boolean enableSsl, String protocol, String[] protocolList, String clientAuth,
			String[] cipherList, File keystoreFile, String keystorePassword, String keystoreProvider,
			String keystoreType, String keystoreAlias, File truststoreFile, String truststorePassword,
			String truststoreProvider, String truststoreType) {
		this.enableSsl = enableSsl;
		this.protocol = protocol;
		// The arrays (this one and cipherList) are kept, not copied. Their getters return the same
		// arrays, so a later change by either side shows through.
		this.protocolList = protocolList;
		// One of the client authentication modes, such as CLIENT_AUTH_NONE. The value is not
		// checked here.
		this.clientAuth = clientAuth;
		this.cipherList = cipherList;
		this.keystoreFile = keystoreFile;
		this.keystorePassword = keystorePassword;
		this.keystoreProvider = keystoreProvider;
		this.keystoreType = keystoreType;
		this.keystoreAlias = keystoreAlias;
		this.truststoreFile = truststoreFile;
		this.truststorePassword = truststorePassword;
		this.truststoreProvider = truststoreProvider;
		this.truststoreType = truststoreType;
	}

	public boolean isEnableSsl() {
		return enableSsl;
	}

	public String getProtocol() {
		return protocol;
	}

	public String[] getProtocolList() {
		return protocolList;
	}

	public String getClientAuth() {
		return clientAuth;
	}

	public String[] getCipherList() {
		return cipherList;
	}

	public File getKeystoreFile() {
		return keystoreFile;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public String getKeystoreProvider() {
		return keystoreProvider;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}

	public File getTruststoreFile() {
		return truststoreFile;
	}

	public String getTruststorePassword() {
		return truststorePassword;
	}

	public String getTruststoreProvider() {
		return truststoreProvider;
	}

	public String getTruststoreType() {
		return truststoreType;
	}
}
