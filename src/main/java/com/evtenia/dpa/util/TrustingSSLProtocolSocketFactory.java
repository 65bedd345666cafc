package com.evtenia.dpa.util;

import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.util.GlobalTrustManagerUtilities;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClientError;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class TrustingSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * Built on first use by getSSLContext and then reused for every socket this factory creates.
	 */
	private SSLContext sslcontext = null;
	private String sslContextProtocol = null;
	private boolean implicitTrust=false;

	/**
	 * Constructor for TrustingSSLProtocolSocketFactory.
	 */
	public TrustingSSLProtocolSocketFactory(String sslContextProtocol, boolean implicitTrust) {
		super();
		this.sslContextProtocol = sslContextProtocol;
		this.implicitTrust = implicitTrust;
	}

	private SSLContext createSSLContext()
	{
		try {
			// A new random UUID string is passed each time a context is built.
			KeyStore trustStore = CertificateKeyAPI.getTrustStore(UUID.randomUUID().toString());
			CertificateTrustPolicy ctp = new CertificateTrustPolicy();
			// Whether implicit trust is requested comes from the constructor argument and is fixed
			// for this factory's lifetime.
			ctp.setRequestingImplicitTrust(implicitTrust);
			TrustManager[] trustManagers = GlobalTrustManagerUtilities.getDefaultTrustManagers(trustStore, ctp);
			SSLContext context = SSLContext.getInstance(sslContextProtocol);
			// Null key managers mean no client certificate is offered. A null SecureRandom selects
			// the platform default.
			context.init(null, trustManagers, null);
			return context;
		} catch (Exception e) {
			// Any setup failure surfaces as an unchecked HttpClientError from whichever
			// createSocket call triggered the build.
			throw new HttpClientError(e.toString());
		}
	}

	private SSLContext getSSLContext() {
		if (this.sslcontext == null) {
			this.sslcontext = createSSLContext();
		}
		return this.sslcontext;
	}
	/**
	 * @see SecureProtocolSocketFactory#createSocket(java.lang.String,int,java.net.InetAddress,int)
	 */
	public Socket createSocket(
			String host,
			int port,
			InetAddress clientHost,
			int clientPort)
			throws IOException, UnknownHostException {

		return getSSLContext().getSocketFactory().createSocket(
				host,
				port,
				clientHost,
				clientPort);

	}

	/**
	 * Attempts to get a new socket connection to the given host within the given time limit.
	 * A connection timeout of zero means no timeout.
	 *
	 * @param host the host name/IP
	 * @param port the port on the host
	 * @param localAddress the local host name/IP to bind the socket to
	 * @param localPort the port on the local host to bind the socket to
	 * @param params {@link HttpConnectionParams Http connection parameters}
	 *
	 * @return Socket a new socket
	 *
	 * @throws IOException if an I/O error occurs while creating the socket
	 * @throws UnknownHostException if the IP address of the host cannot be
	 * determined
	 */
	public Socket createSocket(
			final String host,
			final int port,
			final InetAddress localAddress,
			final int localPort,
			final HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		// A null params argument is rejected here, before any socket is opened.
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		SocketFactory socketfactory = getSSLContext().getSocketFactory();
		// A timeout of zero means no limit, so the factory's connecting method is used directly.
		if (timeout == 0) {
			return socketfactory.createSocket(host, port, localAddress, localPort);
		} else {
			// The socket is created unconnected so the local bind can happen before connect
			// applies the timeout. The bind must come first.
			Socket socket = socketfactory.createSocket();
			SocketAddress localaddr = new InetSocketAddress(localAddress, localPort);
			SocketAddress remoteaddr = new InetSocketAddress(host, port);
			socket.bind(localaddr);
			socket.connect(remoteaddr, timeout);
			return socket;
		}
	 }

	/**
	 * @see SecureProtocolSocketFactory#createSocket(java.lang.String,int)
	 */
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		return getSSLContext().getSocketFactory().createSocket(host,port);

	}

	/**
	 * @see SecureProtocolSocketFactory#createSocket(java.net.Socket,java.lang.String,int,boolean)
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket. autoClose decides whether closing the TLS
		// socket also closes the underlying one.
		return getSSLContext().getSocketFactory().createSocket(
				socket,
				host,
				port,
				autoClose);
	}

}
