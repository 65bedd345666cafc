package com.evtenia.commons.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Opens sockets to a host through a proxy: an HTTP proxy by a CONNECT tunnel, a SOCKS proxy by
 * the JVM's SOCKS support. The sockets come back connected.
 */
public class CustomSocketFactory {

	private final ProxyConfig proxyConfig;
	/**
	 * Volatile so that a new timeout applies to sockets opened afterwards by any thread.
	 */
	private volatile int connectionTimeout;

	/**
	 * @param connectionTimeout
	 *            the connect timeout, in milliseconds (0 for none)
	 */
	public CustomSocketFactory(ProxyConfig proxyConfig, int connectionTimeout) {
		this.proxyConfig = proxyConfig;
		this.connectionTimeout = connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return createSocket(host, port, null, 0);
	}

	/**
	 * Opens a socket to the host, bound to the local address and port if one is given.
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		InetSocketAddress proxyAddress = new InetSocketAddress(proxyConfig.getHost(), proxyConfig.getPort());
		Socket socket = proxyConfig.getProxyType() == ProxyType.SOCKS ? new Socket(new Proxy(Proxy.Type.SOCKS, proxyAddress))
				: new Socket();
		try {
			if (localAddress != null) {
				socket.bind(new InetSocketAddress(localAddress, localPort));
			}
			if (proxyConfig.getProxyType() == ProxyType.SOCKS) {
				// An unresolved address sends the host name to the proxy to resolve; otherwise the
				// name is resolved locally first.
				InetSocketAddress target = proxyConfig.isResolveAtProxy() ? InetSocketAddress.createUnresolved(host, port)
						: new InetSocketAddress(host, port);
				if (proxyConfig.getUser() != null) {
					ProxyAuthenticator.getInstance().setCredentials(proxyConfig.getUser(), proxyConfig.getPassword());
				}
				socket.connect(target, connectionTimeout);
			} else {
				// Any type other than SOCKS is treated as an HTTP proxy and tunnelled with
				// CONNECT.
				socket.connect(proxyAddress, connectionTimeout);
				tunnel(socket, host, port);
			}
			return socket;
		} catch (IOException | RuntimeException e) {
			// Closes the socket on any failure, so a bound or half-tunnelled socket does not leak.
			socket.close();
			throw e;
		}
	}

	private void tunnel(Socket socket, String host, int port) throws IOException {
		StringBuilder request = new StringBuilder();
		request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.1\r\n");
		request.append("Host: ").append(host).append(':').append(port).append("\r\n");
		// Without a user name no Proxy-Authorization header is sent; a null password is sent as
		// empty.
		if (proxyConfig.getUser() != null && proxyConfig.getUser().length() > 0) {
			String credentials = proxyConfig.getUser() + ":" + (proxyConfig.getPassword() == null ? "" : proxyConfig.getPassword());
			request.append("Proxy-Authorization: Basic ")
					.append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
		}
		request.append("\r\n");
		OutputStream out = socket.getOutputStream();
		out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();

		InputStream in = socket.getInputStream();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		int matched = 0;
		// Reads byte by byte up to the blank line, so no byte after the proxy's headers is taken
		// from the tunnel. matched counts how much of CR LF CR LF has been seen: a CR restarts it
		// at 1, and any other byte at 0.
		while (matched < 4) {
			int c = in.read();
			if (c == -1) {
				throw new IOException("The proxy closed the connection");
			}
			header.write(c);
			matched = (c == '\r' && (matched == 0 || matched == 2)) || (c == '\n' && (matched == 1 || matched == 3)) ? matched + 1
					: (c == '\r' ? 1 : 0);
		}
		String response = new String(header.toByteArray(), StandardCharsets.ISO_8859_1);
		String statusLine = response.substring(0, response.indexOf('\r'));
		String[] parts = statusLine.split(" ", 3);
		// Only status 200 opens the tunnel; in "HTTP/1.1 200 Connection established", parts[1] is
		// "200".
		if (parts.length < 2 || !parts[1].equals("200")) {
			throw new IOException("The proxy refused the tunnel to " + host + ":" + port + ": " + statusLine);
		}
	}
}
