package com.evtenia.gofast.server;

import io.netty.channel.Channel;
import io.netty.handler.ssl.SslHandler;

import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The control connection of a GoFast session, with its byte counts.
 */
public class Connection {
	private final Channel channel;
	/**
	 * Set when the object is made, which the server does as the channel becomes active.
	 */
	private final Date startTime = new Date();
	/**
	 * Atomic because counts are added from both the event loop and the command threads.
	 */
	private final AtomicLong bytesReceived = new AtomicLong();
	private final AtomicLong bytesSent = new AtomicLong();

	Connection(Channel channel) {
		this.channel = channel;
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * The server accepts TCP socket channels, whose addresses are InetSocketAddress.
	 */
	public InetSocketAddress getRemoteSocketAddress() {
		return (InetSocketAddress) channel.remoteAddress();
	}

	public InetSocketAddress getLocalSocketAddress() {
		return (InetSocketAddress) channel.localAddress();
	}

	/**
	 * @return the certificates the client presented in the TLS handshake, or null if it presented
	 *         none
	 */
	public Certificate[] getClientCertificates() {
		// Null when the channel has no TLS handler.
		SslHandler ssl = channel.pipeline().get(SslHandler.class);
		if (ssl == null) {
			return null;
		}
		try {
			return ssl.engine().getSession().getPeerCertificates();
		} catch (SSLPeerUnverifiedException e) {
			return null;
		}
	}

	public Date getStartTime() {
		return startTime;
	}

	public long getTotalBytesReceived() {
		return bytesReceived.get();
	}

	public long getTotalBytesSent() {
		return bytesSent.get();
	}

	void addBytesReceived(long bytes) {
		bytesReceived.addAndGet(bytes);
	}

	void addBytesSent(long bytes) {
		bytesSent.addAndGet(bytes);
	}
}
