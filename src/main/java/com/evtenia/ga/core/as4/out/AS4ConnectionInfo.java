package com.evtenia.ga.core.as4.out;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.projects.context.SSLKeyStoreContext;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Where and how an AS4 message is sent: URL and port, retries, timeouts, chunking, the trust
 * store for the partner's TLS certificate and an optional proxy.
 */
public class AS4ConnectionInfo {

	private URL url = null;
	private int port = 0;
	private int connectionRetryAttempts = 0;
	private int connectionRetryInterval = 0;
	private int connectionTimeout = 60000;
	private int readTimeout = 0;
	private boolean useChunkedEncoding = false;
	private SSLKeyStoreContext trustStoreContext = null;
	private ProxyConfig proxyConfig = null;
	private boolean implicitTrust = false;

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getConnectionRetryAttempts() {
		return connectionRetryAttempts;
	}

	public void setConnectionRetryAttempts(int connectionRetryAttempts) {
		this.connectionRetryAttempts = connectionRetryAttempts;
	}

	/**
	 * Seconds between attempts.
	 */
	public int getConnectionRetryInterval() {
		return connectionRetryInterval;
	}

	public void setConnectionRetryInterval(int connectionRetryInterval) {
		this.connectionRetryInterval = connectionRetryInterval;
	}

	/**
	 * Milliseconds.
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Milliseconds; 0 waits without limit.
	 */
	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public boolean isUseChunkedEncoding() {
		return useChunkedEncoding;
	}

	public void setUseChunkedEncoding(boolean useChunkedEncoding) {
		this.useChunkedEncoding = useChunkedEncoding;
	}

	public void setTrustStoreContext(SSLKeyStoreContext trustStoreContext) {
		this.trustStoreContext = trustStoreContext;
	}

	/**
	 * The proxy to connect through; null for a direct connection.
	 */
	public ProxyConfig getProxyConfig() {
		return proxyConfig;
	}

	public void setProxyConfig(ProxyConfig proxyConfig) {
		this.proxyConfig = proxyConfig;
	}

	/**
	 * Whether the partner's host name is not checked against its certificate.
	 */
	public boolean isImplicitTrust() {
		return implicitTrust;
	}

	public void setImplicitTrust(boolean implicitTrust) {
		this.implicitTrust = implicitTrust;
	}

	/**
	 * A TLS context trusting the certificates of the trust store (the JVM's when none is set).
	 */
	public SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException,
			KeyStoreException, CertificateException, CryptoException, IOException, FileSystemException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStoreContext == null ? null : trustStoreContext.getKeyStore());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}
}
