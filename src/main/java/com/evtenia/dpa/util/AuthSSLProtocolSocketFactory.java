package com.evtenia.dpa.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;

import com.evtenia.commons.net.CustomSocketFactory;
import com.evtenia.projects.context.SSLKeyStoreContext;

/**
 * The TLS socket factory of SSLProtocolSocketFactory that can connect through a proxy: with a
 * custom (proxy) socket factory set, the plain connection is opened through it and TLS is layered
 * on top.
 */
public class AuthSSLProtocolSocketFactory extends SSLProtocolSocketFactory
{
	/**
	 * Null means a direct connection through the inherited methods.
	 */
	private CustomSocketFactory customSocketFactory = null;

	/**
	 * @param keyStore the client key store, or null
	 * @param trustStore the trust store, or null for the JDK's
	 * @param sslContextProtocol e.g. "TLS", "SSL"
	 * @param implicitTrust trust every server certificate (when the security settings allow it)
	 */
	public AuthSSLProtocolSocketFactory(SSLKeyStoreContext keyStore, SSLKeyStoreContext trustStore, String sslContextProtocol,
		boolean implicitTrust)
	{
		super(keyStore, trustStore, sslContextProtocol, implicitTrust);
	}

	public void setCustomSocketFactory(CustomSocketFactory customSocketFactory)
	{
		this.customSocketFactory = customSocketFactory;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		if (customSocketFactory == null)
			return super.createSocket(host, port);
		return layer(customSocketFactory.createSocket(host, port), host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException
	{
		if (customSocketFactory == null)
			return super.createSocket(host, port, localAddress, localPort);
		return layer(customSocketFactory.createSocket(host, port, localAddress, localPort), host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
		throws IOException, UnknownHostException, ConnectTimeoutException
	{
		if (customSocketFactory == null)
			return super.createSocket(host, port, localAddress, localPort, params);
		// A timeout of 0 or less, or no params, leaves the custom factory's own timeout as it was.
		// A timeout set here stays on the factory for later sockets.
		if (params != null && params.getConnectionTimeout() > 0)
			customSocketFactory.setConnectionTimeout(params.getConnectionTimeout());
		// This goes through the four-argument override, so the plain socket comes from the custom
		// factory and TLS is layered on it.
		return createSocket(host, port, localAddress, localPort);
	}

	/**
	 * Wraps a connected plain socket in TLS for the given host and port.
	 */
	private Socket layer(Socket socket, String host, int port) throws IOException
	{
		try
		{
			// With autoClose true, closing the TLS socket also closes the plain socket beneath it.
			return createSocket(socket, host, port, true);
		}
		catch (IOException | RuntimeException e)
		{
			// If layering fails, the plain connection is closed so it does not stay open; the
			// original exception is then rethrown.
			socket.close();
			throw e;
		}
	}
}
