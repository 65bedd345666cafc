/*
 * Adapts an HttpClient connection socket factory so sockets come from a CustomSocketFactory that
 * carries proxy settings. createSocket takes the target host from the request context, gets a
 * socket for it from that factory, and adds TLS on top when the wrapped factory is an
 * SSLConnectionSocketFactory. connectSocket hands a socket to the wrapped factory only while it is
 * still unconnected, so a socket that is already connected comes back as it is.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.net.CustomSocketFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * Simple wrapper for {@link ConnectionSocketFactory} instances allowing to integrate
 * proxy setting information 
 *
 */
public class ProxyAwareSocketFactory implements ConnectionSocketFactory {
	
	private ConnectionSocketFactory wrappedFactory = null;
	private CustomSocketFactory csf = null;
	
	/**
	 * Set the wrapped factory
	 * @param wrappedFactory factory to wrap and if suitable to use as a template
	 * @param csf proxy information 
	 */
	public ProxyAwareSocketFactory(ConnectionSocketFactory wrappedFactory, CustomSocketFactory csf){
		this.wrappedFactory = wrappedFactory;
		this.csf = csf;
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
			InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
			throws IOException {
		if(!socket.isConnected()) {
			return wrappedFactory.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
		}
		return socket;
	}

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		// The context must already hold the target host under this key, since the port and TLS
		// handling below rely on it.
		HttpHost host = (HttpHost) context.getAttribute("http.target_host");
		int port = host.getPort();
		// A port of -1 means none was given; https then gets 443 and http gets 80, while any other
		// scheme keeps -1.
		if(port == -1) {
			if(host.getSchemeName().equalsIgnoreCase("https"))
				port = 443;
			else if(host.getSchemeName().equalsIgnoreCase("http"))
				port = 80;						
		}
		Socket socket = csf.createSocket(host.getHostName(), port);
	
		// Only an SSL wrapped factory adds a TLS layer on top of the socket; a plain factory's
		// socket is returned unchanged.
		if(wrappedFactory instanceof SSLConnectionSocketFactory) {
			socket = ((SSLConnectionSocketFactory)wrappedFactory).createLayeredSocket(socket, host.getHostName(), host.getPort(),context);
		}
		return socket;
	}
}
