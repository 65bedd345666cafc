package com.evtenia.ga.projects.tasks.http;

import com.evtenia.commons.net.CustomSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS through a proxy: the connection to the host is opened by the proxy socket factory, then
 * TLS is layered over it by the secure socket factory (which decides which certificates are
 * trusted).
 */
public class CustomSSLProtocolSocketFactory implements SecureProtocolSocketFactory
{
	private final CustomSocketFactory proxySocketFactory;
	private final SecureProtocolSocketFactory sslSocketFactory;

	public CustomSSLProtocolSocketFactory(CustomSocketFactory proxySocketFactory, SecureProtocolSocketFactory sslSocketFactory)
	{
		this.proxySocketFactory = proxySocketFactory;
		this.sslSocketFactory = sslSocketFactory;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		return layer(proxySocketFactory.createSocket(host, port), host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException
	{
		return layer(proxySocketFactory.createSocket(host, port, localAddress, localPort), host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
		throws IOException, UnknownHostException, ConnectTimeoutException
	{
		// No params, or a timeout of 0 or less, leaves the proxy factory's timeout as it is;
		// otherwise the timeout is set on that shared factory before the connection is opened.
		if (params != null && params.getConnectionTimeout() > 0)
		{
			proxySocketFactory.setConnectionTimeout(params.getConnectionTimeout());
		}
		return createSocket(host, port, localAddress, localPort);
	}

	/**
	 * Layers TLS over an open connection; closing the TLS socket closes the connection.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
	{
		return sslSocketFactory.createSocket(socket, host, port, autoClose);
	}

	/**
	 * Wraps a freshly opened connection with autoClose true, so the TLS socket owns it; if
	 * wrapping fails, the plain socket is closed here instead, as nothing else holds it.
	 */
	private Socket layer(Socket socket, String host, int port) throws IOException
	{
		try
		{
			return sslSocketFactory.createSocket(socket, host, port, true);
		}
		catch (IOException | RuntimeException e)
		{
			socket.close();
			throw e;
		}
	}
}
