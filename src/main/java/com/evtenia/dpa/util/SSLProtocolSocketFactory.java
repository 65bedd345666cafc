package com.evtenia.dpa.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClientError;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

import com.evtenia.projects.context.SSLKeyStoreContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.util.GlobalTrustManagerUtilities;

/**
 * TLS sockets with an optional client key store and a trust store (checked by the global trust
 * rules; implicit trust when asked for and allowed by the security settings). Usable both as a
 * JSSE socket factory (JavaMail's "mail.*.ssl.socketFactory") and as a commons-httpclient secure
 * protocol socket factory. The SSL context is built on first use.
 */
public class SSLProtocolSocketFactory extends SSLSocketFactory implements SecureProtocolSocketFactory
{
	private final SSLKeyStoreContext keyStore;
	private final SSLKeyStoreContext trustStore;
	private final String sslContextProtocol;
	private final boolean implicitTrust;
	/**
	 * Built on first use by getSSLContext and reused after that.
	 */
	private SSLContext sslContext = null;

	/**
	 * @param keyStore the client key store (certificate and key offered to the server), or null
	 * @param trustStore the trust store, or null for the JDK's
	 * @param sslContextProtocol e.g. "TLS", "TLSv1.2"; null or empty for "TLS"
	 * @param implicitTrust trust every server certificate (when the security settings allow it)
	 */
	public SSLProtocolSocketFactory(SSLKeyStoreContext keyStore, SSLKeyStoreContext trustStore, String sslContextProtocol,
		boolean implicitTrust)
	{
		this.keyStore = keyStore;
		this.trustStore = trustStore;
		// For example, null gives "TLS".
		this.sslContextProtocol = sslContextProtocol == null || sslContextProtocol.isEmpty() ? "TLS" : sslContextProtocol;
		this.implicitTrust = implicitTrust;
	}

	/**
	 * Builds the context from the key store, the trust store and the trust policy. Overriders must
	 * return an initialized context.
	 */
	protected SSLContext createSSLContext() throws GeneralSecurityException
	{
		KeyManager[] keyManagers = null;
		// A key store context that holds no key store is treated like none: no client certificate
		// is offered.
		if (keyStore != null && keyStore.getKeyStore() != null)
		{
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			String password = keyStore.getPassword();
			// KeyManagerFactory.init needs a char array, so a null password becomes an empty one.
			kmf.init(keyStore.getKeyStore(), password == null ? new char[0] : password.toCharArray());
			keyManagers = kmf.getKeyManagers();
		}
		// A null trust store is passed on as null to the global trust utilities.
		KeyStore trust = trustStore == null ? null : trustStore.getKeyStore();
		CertificateTrustPolicy policy = new CertificateTrustPolicy();
		// This only requests implicit trust; the policy and the global trust rules decide whether
		// it is granted.
		policy.setRequestingImplicitTrust(implicitTrust);
		TrustManager[] trustManagers = GlobalTrustManagerUtilities.getDefaultTrustManagers(trust, policy);
		SSLContext context = SSLContext.getInstance(sslContextProtocol);
		// A null SecureRandom selects the platform default.
		context.init(keyManagers, trustManagers, null);
		return context;
	}

	/**
	 * @throws HttpClientError (unchecked) when the context cannot be built
	 */
	protected synchronized SSLContext getSSLContext()
	{
		if (sslContext == null)
		{
			try
			{
				sslContext = createSSLContext();
			}
			catch (GeneralSecurityException e)
			{
				// Rethrown unchecked because the socket factory interfaces declare no
				// GeneralSecurityException; the cause is kept.
				HttpClientError error = new HttpClientError(e.toString());
				error.initCause(e);
				throw error;
			}
		}
		return sslContext;
	}

	/**
	 * Each call takes the socket factory from the shared context and so builds the context if it
	 * is still missing.
	 */
	protected SSLSocketFactory getFactory()
	{
		return getSSLContext().getSocketFactory();
	}

	/*
	 * JSSE socket factory
	 */

	@Override
	public String[] getDefaultCipherSuites()
	{
		return getFactory().getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return getFactory().getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return getFactory().createSocket();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		return getFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException
	{
		return getFactory().createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return getFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return getFactory().createSocket(address, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
	{
		return getFactory().createSocket(socket, host, port, autoClose);
	}

	/*
	 * commons-httpclient
	 */

	/**
	 * Connects within the connection timeout of the parameters (0 for none).
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
		throws IOException, UnknownHostException, ConnectTimeoutException
	{
		// Null params are rejected, unlike in the other overloads.
		if (params == null)
			throw new IllegalArgumentException();
		int timeout = params.getConnectionTimeout();
		// 0 means no connect timeout: the factory's connecting overload is used.
		if (timeout == 0)
			return createSocket(host, port, localAddress, localPort);
		// The socket is created unconnected so that connect can take the timeout, which is in
		// milliseconds.
		Socket socket = getFactory().createSocket();
		// Without a local address no bind is done and the system picks the local endpoint.
		if (localAddress != null)
			socket.bind(new InetSocketAddress(localAddress, localPort));
		// An unresolved host name is looked up here. The TLS handshake itself is not bounded by
		// this timeout.
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}
}
