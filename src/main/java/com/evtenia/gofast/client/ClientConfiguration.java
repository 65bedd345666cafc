package com.evtenia.gofast.client;

import javax.net.ssl.SSLContext;

/**
 * Where and how a GoFast client connects: the server's host and control port, the timeouts (in
 * milliseconds, 0 for none) and the SSL context of the control connection (the JDK default when
 * null).
 */
public class ClientConfiguration {
	private String host;
	private int port = 8002;
	private int connectionTimeout = 60000;
	private int readTimeout = 0;
	private SSLContext sslContext;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}
}
