package com.evtenia.ga.projects.tasks.http;

import com.evtenia.commons.net.CustomSocketFactory;
import com.evtenia.commons.net.ProxyConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * A proxy socket factory (HTTP CONNECT tunnel or SOCKS) that HTTP client protocols can use
 * directly: plain HTTP connections of the HTTP tasks go through the configured proxy.
 */
public class CustomProtocolSocketFactory extends CustomSocketFactory implements ProtocolSocketFactory
{
	/**
	 * @param connectionTimeout the connect timeout in milliseconds, 0 for none.
	 */
	public CustomProtocolSocketFactory(ProxyConfig proxyConfig, int connectionTimeout)
	{
		super(proxyConfig, connectionTimeout);
	}

	/**
	 * Opens the connection with the connect timeout of the parameters when they set one.
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
		throws IOException, UnknownHostException, ConnectTimeoutException
	{
		// Only a positive timeout from the parameters replaces the one given to the constructor.
		// Missing parameters or a timeout of 0 leave it as it was.
		if (params != null && params.getConnectionTimeout() > 0)
		{
			setConnectionTimeout(params.getConnectionTimeout());
		}
		return createSocket(host, port, localAddress, localPort);
	}
}
