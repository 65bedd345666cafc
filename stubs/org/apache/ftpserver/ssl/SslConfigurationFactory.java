/*
 * Stand-in replacing ftpserver-core 1.1.4's SslConfigurationFactory (the public members called
 * here), with the settings the first commit calls and no served version has: the security
 * providers of the key and trust stores, the SSL/TLS protocol versions to enable, and whether CCC
 * (clear command channel) is allowed and close_notify is sent. Providers and protocol versions take
 * effect (the configuration's SSL contexts enable only those versions on every engine and socket
 * they make). CCC and close_notify are kept in the configuration: the served library has no CCC
 * command, so CCC is always refused, and its SSL layer always sends close_notify; both match the
 * defaults the first commit sets (allowCCC false, sendCloseNotify true). Written from the
 * library's public API; it shadows the jar's class on the class path.
 */
package org.apache.ftpserver.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.ftpserver.FtpServerConfigurationException;
import org.apache.ftpserver.ssl.impl.DefaultSslConfiguration;

public class SslConfigurationFactory {

	private File keystoreFile;
	private String keystorePass;
	private String keystoreType = KeyStore.getDefaultType();
	private String keystoreAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
	private String keystoreProvider;
	private File truststoreFile;
	private String truststorePass;
	private String truststoreType = KeyStore.getDefaultType();
	private String truststoreAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	private String truststoreProvider;
	private String sslProtocol = "TLS";
	private ClientAuth clientAuth = ClientAuth.NONE;
	private String keyPass;
	private String keyAlias;
	private String[] enabledCipherSuites;
	private String[] sslEnabledProtocols;
	private boolean allowCCC = false;
	private boolean sendCloseNotify = true;

	public File getKeystoreFile() {
		return keystoreFile;
	}

	public void setKeystoreFile(File keyStoreFile) {
		this.keystoreFile = keyStoreFile;
	}

	public String getKeystorePassword() {
		return keystorePass;
	}

	public void setKeystorePassword(String keystorePass) {
		this.keystorePass = keystorePass;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public void setKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}

	public void setKeystoreAlgorithm(String keystoreAlgorithm) {
		this.keystoreAlgorithm = keystoreAlgorithm;
	}

	/** The security provider of the key store, null or empty for the default one. */
	public String getKeystoreProvider() {
		return keystoreProvider;
	}

	public void setKeystoreProvider(String keystoreProvider) {
		this.keystoreProvider = keystoreProvider;
	}

	public void setSslProtocol(String sslProtocol) {
		if (sslProtocol == null || sslProtocol.isEmpty()) {
			throw new FtpServerConfigurationException("An SSL protocol must be given");
		}
		this.sslProtocol = sslProtocol;
	}

	/**
	 * @param clientAuthReqd "NEED" (or "true", "yes") to require a client certificate, "WANT" to
	 *            ask for one, anything else for none
	 */
	public void setClientAuthentication(String clientAuthReqd) {
		if ("true".equalsIgnoreCase(clientAuthReqd) || "yes".equalsIgnoreCase(clientAuthReqd)
				|| "need".equalsIgnoreCase(clientAuthReqd)) {
			this.clientAuth = ClientAuth.NEED;
		} else if ("want".equalsIgnoreCase(clientAuthReqd)) {
			this.clientAuth = ClientAuth.WANT;
		} else {
			this.clientAuth = ClientAuth.NONE;
		}
	}

	public String getKeyPassword() {
		return keyPass;
	}

	public void setKeyPassword(String keyPass) {
		this.keyPass = keyPass;
	}

	public void setTruststoreFile(File truststoreFile) {
		this.truststoreFile = truststoreFile;
	}

	public void setTruststorePassword(String truststorePass) {
		this.truststorePass = truststorePass;
	}

	public void setTruststoreType(String truststoreType) {
		this.truststoreType = truststoreType;
	}

	public void setTruststoreAlgorithm(String truststoreAlgorithm) {
		this.truststoreAlgorithm = truststoreAlgorithm;
	}

	/**
	 * @param truststoreProvider the security provider of the trust store, null or empty for the
	 *            default one
	 */
	public void setTruststoreProvider(String truststoreProvider) {
		this.truststoreProvider = truststoreProvider;
	}

	public void setEnabledCipherSuites(String[] enabledCipherSuites) {
		this.enabledCipherSuites = enabledCipherSuites == null ? null : enabledCipherSuites.clone();
	}

	/**
	 * @param sslEnabledProtocols the protocol versions to enable, such as "TLSv1.2"; null for the
	 *            defaults of the SSL implementation
	 */
	public void setSslEnabledProtocols(String[] sslEnabledProtocols) {
		this.sslEnabledProtocols = sslEnabledProtocols == null ? null : sslEnabledProtocols.clone();
	}

	public void setAllowCCC(boolean allowCCC) {
		this.allowCCC = allowCCC;
	}

	public void setSendCloseNotify(boolean sendCloseNotify) {
		this.sendCloseNotify = sendCloseNotify;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	private static KeyStore loadStore(File file, String type, String provider, String password)
			throws IOException, GeneralSecurityException {
		KeyStore store = provider == null || provider.isEmpty() ? KeyStore.getInstance(type)
				: KeyStore.getInstance(type, provider);
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, password == null ? null : password.toCharArray());
		}
		return store;
	}

	/**
	 * @throws FtpServerConfigurationException when a store cannot be read or the SSL context not
	 *             made
	 */
	public SslConfiguration createSslConfiguration() {
		if (keystoreFile == null) {
			throw new FtpServerConfigurationException("No key store file is set");
		}
		try {
			KeyStore keyStore = loadStore(keystoreFile, keystoreType, keystoreProvider, keystorePass);
			KeyStore trustStore = truststoreFile == null ? keyStore
					: loadStore(truststoreFile, truststoreType, truststoreProvider, truststorePass);
			String keyPassword = keyPass != null ? keyPass : keystorePass;
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(keystoreAlgorithm);
			kmf.init(keyStore, keyPassword == null ? null : keyPassword.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(truststoreAlgorithm);
			tmf.init(trustStore);
			return new ProtocolLimitedSslConfiguration(new DefaultSslConfiguration(kmf, tmf, clientAuth, sslProtocol,
					enabledCipherSuites, keyAlias), sslEnabledProtocols, allowCCC, sendCloseNotify);
		} catch (IOException | GeneralSecurityException e) {
			throw new FtpServerConfigurationException("Unable to set up the SSL configuration: " + e.getMessage(), e);
		}
	}

	/**
	 * The library's configuration, whose SSL contexts enable only the configured protocol versions.
	 */
	private static final class ProtocolLimitedSslConfiguration implements SslConfiguration {

		private final SslConfiguration delegate;
		private final String[] protocols;
		private final boolean allowCCC;
		private final boolean sendCloseNotify;

		ProtocolLimitedSslConfiguration(SslConfiguration delegate, String[] protocols, boolean allowCCC,
				boolean sendCloseNotify) {
			this.delegate = delegate;
			this.protocols = protocols;
			this.allowCCC = allowCCC;
			this.sendCloseNotify = sendCloseNotify;
		}

		@Override
		public SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
			return getSSLContext().getSocketFactory();
		}

		@Override
		public SSLContext getSSLContext() throws GeneralSecurityException {
			return limit(delegate.getSSLContext());
		}

		@Override
		public SSLContext getSSLContext(String protocol) throws GeneralSecurityException {
			return limit(delegate.getSSLContext(protocol));
		}

		@Override
		public String[] getEnabledCipherSuites() {
			return delegate.getEnabledCipherSuites();
		}

		/**
		 * The library's SSL layer enables this one protocol version on its engines when it is set;
		 * none is given, so that the engines keep the versions this configuration enables.
		 */
		@Override
		public String getEnabledProtocol() {
			return null;
		}

		@Override
		public ClientAuth getClientAuth() {
			return delegate.getClientAuth();
		}

		@Override
		public String toString() {
			return "SslConfiguration[protocols=" + (protocols == null ? "default" : String.join(",", protocols))
					+ ", allowCCC=" + allowCCC + ", sendCloseNotify=" + sendCloseNotify + "]";
		}

		private SSLContext limit(SSLContext context) {
			// An empty array is taken as no limit, the same as null.
			if (protocols == null || protocols.length == 0) {
				return context;
			}
			// Unlike the library's configuration, contexts are wrapped to limit protocol versions.
			// SSLContext's constructor is protected, hence the empty anonymous subclass.
			return new SSLContext(new LimitedSpi(context, protocols), context.getProvider(), context.getProtocol()) {
			};
		}
	}

	private static final class LimitedSpi extends SSLContextSpi {

		private final SSLContext context;
		private final String[] protocols;

		LimitedSpi(SSLContext context, String[] protocols) {
			this.context = context;
			this.protocols = protocols.clone();
		}

		@Override
		protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
			context.init(km, tm, sr);
		}

		@Override
		protected SSLSocketFactory engineGetSocketFactory() {
			return new LimitedSocketFactory(context.getSocketFactory(), protocols);
		}

		@Override
		protected SSLServerSocketFactory engineGetServerSocketFactory() {
			return context.getServerSocketFactory();
		}

		@Override
		protected SSLEngine engineCreateSSLEngine() {
			SSLEngine engine = context.createSSLEngine();
			// A version the provider does not support makes setEnabledProtocols throw
			// IllegalArgumentException here, when the engine is made, not in
			// createSslConfiguration.
			engine.setEnabledProtocols(protocols);
			return engine;
		}

		@Override
		protected SSLEngine engineCreateSSLEngine(String host, int port) {
			SSLEngine engine = context.createSSLEngine(host, port);
			engine.setEnabledProtocols(protocols);
			return engine;
		}

		@Override
		protected SSLSessionContext engineGetServerSessionContext() {
			return context.getServerSessionContext();
		}

		@Override
		protected SSLSessionContext engineGetClientSessionContext() {
			return context.getClientSessionContext();
		}
	}

	private static final class LimitedSocketFactory extends SSLSocketFactory {

		private final SSLSocketFactory factory;
		private final String[] protocols;

		LimitedSocketFactory(SSLSocketFactory factory, String[] protocols) {
			this.factory = factory;
			this.protocols = protocols;
		}

		private Socket limit(Socket socket) {
			if (socket instanceof SSLSocket) {
				((SSLSocket) socket).setEnabledProtocols(protocols);
			}
			return socket;
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return factory.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return factory.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket() throws IOException {
			return limit(factory.createSocket());
		}

		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			return limit(factory.createSocket(s, host, port, autoClose));
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return limit(factory.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return limit(factory.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return limit(factory.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
				throws IOException {
			return limit(factory.createSocket(address, port, localAddress, localPort));
		}
	}
}
