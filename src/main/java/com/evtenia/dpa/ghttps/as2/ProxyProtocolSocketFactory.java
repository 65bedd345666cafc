/*
 * Adapts a CustomSocketFactory to the Commons HttpClient ProtocolSocketFactory interface so
 * HttpClient opens its sockets through that factory. Each overload forwards host, port and any
 * local binding unchanged.
 */
package com.evtenia.dpa.ghttps.as2;

import com.evtenia.commons.net.CustomSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class ProxyProtocolSocketFactory implements ProtocolSocketFactory {

	private CustomSocketFactory csf = null;
	
	public ProxyProtocolSocketFactory(CustomSocketFactory c) {
		csf = c;
	}

	public Socket createSocket(String host, int port)
		throws IOException, UnknownHostException {
		return(csf.createSocket(host,port));
	}

	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort) throws IOException, UnknownHostException {
		return(csf.createSocket(host,port,localAddress,localPort));
	}

	/**
	 * Sets the connection timeout from the HttpClient params on the wrapped factory before
	 * connecting. The two overloads without params set no timeout themselves. A null params
	 * argument throws NullPointerException.
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort, HttpConnectionParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		csf.setConnectionTimeout(params.getConnectionTimeout());
		return(csf.createSocket(host,port,localAddress,localPort));
	}

}
