/*
 * Stand-in replacing httpclient 4.5's org.apache.http.impl.conn.DefaultHttpClientConnectionOperator
 * (same public members), so that the replacement SocketConfig's isResolveHostsLocally() is honoured:
 * when it is false and the target has no address, the host name is not looked up here but handed
 * to the socket factory unresolved (a proxy socket factory then lets the proxy resolve it).
 * Written from the library's public API; being first on the class path, it shadows the jar's class.
 */
package org.apache.http.impl.conn;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.config.Lookup;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.HttpClientConnectionOperator;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.SchemePortResolver;
import org.apache.http.conn.UnsupportedSchemeException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;

public class DefaultHttpClientConnectionOperator implements HttpClientConnectionOperator {

	static final String SOCKET_FACTORY_REGISTRY = "http.socket-factory-registry";

	private final Lookup<ConnectionSocketFactory> socketFactoryRegistry;
	private final SchemePortResolver schemePortResolver;
	private final DnsResolver dnsResolver;

	public DefaultHttpClientConnectionOperator(Lookup<ConnectionSocketFactory> socketFactoryRegistry,
			SchemePortResolver schemePortResolver, DnsResolver dnsResolver) {
		Args.notNull(socketFactoryRegistry, "Socket factory registry");
		this.socketFactoryRegistry = socketFactoryRegistry;
		this.schemePortResolver = schemePortResolver != null ? schemePortResolver : DefaultSchemePortResolver.INSTANCE;
		this.dnsResolver = dnsResolver != null ? dnsResolver : SystemDefaultDnsResolver.INSTANCE;
	}

	@SuppressWarnings("unchecked")
	private Lookup<ConnectionSocketFactory> getSocketFactoryRegistry(HttpContext context) {
		Lookup<ConnectionSocketFactory> registry = (Lookup<ConnectionSocketFactory>) context
				.getAttribute(SOCKET_FACTORY_REGISTRY);
		return registry != null ? registry : socketFactoryRegistry;
	}

	@Override
	public void connect(ManagedHttpClientConnection conn, HttpHost host, InetSocketAddress localAddress,
			int connectTimeout, SocketConfig socketConfig, HttpContext context) throws IOException {
		ConnectionSocketFactory sf = getSocketFactoryRegistry(context).lookup(host.getSchemeName());
		if (sf == null) {
			throw new UnsupportedSchemeException(host.getSchemeName() + " protocol is not supported");
		}
		int port = schemePortResolver.resolve(host);
		InetAddress[] addresses;
		if (host.getAddress() != null) {
			addresses = new InetAddress[] { host.getAddress() };
		} else if (socketConfig.isResolveHostsLocally()) {
			addresses = dnsResolver.resolve(host.getHostName());
		} else {
			// left to the proxy: one attempt with the unresolved name
			addresses = new InetAddress[] { null };
		}
		for (int i = 0; i < addresses.length; i++) {
			InetAddress address = addresses[i];
			boolean last = i == addresses.length - 1;
			Socket sock = sf.createSocket(context);
			applySocketConfig(sock, socketConfig);
			conn.bind(sock);
			InetSocketAddress remoteAddress = address != null ? new InetSocketAddress(address, port)
					: InetSocketAddress.createUnresolved(host.getHostName(), port);
			// httpclient's class logs each connection attempt and its outcome at debug level; this
			// stub logs nothing.
			try {
				sock = sf.connectSocket(connectTimeout, sock, host, remoteAddress, localAddress, context);
				conn.bind(sock);
				return;
			} catch (SocketTimeoutException ex) {
				if (last) {
					throw new ConnectTimeoutException(ex, host, addresses);
				}
			} catch (ConnectException ex) {
				if (last) {
					String msg = ex.getMessage();
					throw "Connection timed out".equals(msg) ? new ConnectTimeoutException(ex, host, addresses)
							: new HttpHostConnectException(ex, host, addresses);
				}
			} catch (NoRouteToHostException ex) {
				if (last) {
					throw ex;
				}
			}
		}
	}

	private static void applySocketConfig(Socket sock, SocketConfig socketConfig) throws IOException {
		sock.setSoTimeout(socketConfig.getSoTimeout());
		sock.setReuseAddress(socketConfig.isSoReuseAddress());
		sock.setTcpNoDelay(socketConfig.isTcpNoDelay());
		sock.setKeepAlive(socketConfig.isSoKeepAlive());
		if (socketConfig.getRcvBufSize() > 0) {
			sock.setReceiveBufferSize(socketConfig.getRcvBufSize());
		}
		if (socketConfig.getSndBufSize() > 0) {
			sock.setSendBufferSize(socketConfig.getSndBufSize());
		}
		int linger = socketConfig.getSoLinger();
		if (linger >= 0) {
			sock.setSoLinger(true, linger);
		}
	}

	@Override
	public void upgrade(ManagedHttpClientConnection conn, HttpHost host, HttpContext context) throws IOException {
		ConnectionSocketFactory sf = getSocketFactoryRegistry(context).lookup(host.getSchemeName());
		if (sf == null) {
			throw new UnsupportedSchemeException(host.getSchemeName() + " protocol is not supported");
		}
		if (!(sf instanceof LayeredConnectionSocketFactory)) {
			throw new UnsupportedSchemeException(host.getSchemeName() + " protocol does not support connection upgrade");
		}
		LayeredConnectionSocketFactory lsf = (LayeredConnectionSocketFactory) sf;
		Socket sock = conn.getSocket();
		int port = schemePortResolver.resolve(host);
		sock = lsf.createLayeredSocket(sock, host.getHostName(), port, context);
		conn.bind(sock);
	}
}
