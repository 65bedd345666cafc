package com.evtenia.gofast.server;

import io.netty.channel.Channel;

import java.net.InetAddress;

/**
 * A UDP data connection of the GoFast server: the bound channel, the local port taken from the
 * port range, and the addresses and ports behind which the peer reaches it (internal: seen from a
 * proxy, external: announced to the client).
 */
public class DataConnectionContext {
	private Channel channel;
	/**
	 * Handed back to the factory's releasePort when the transfer ends.
	 */
	private int localPort;
	private InetAddress localAddress;
	private int internalPort;
	private InetAddress internalAddress;
	/**
	 * 0 means unset; the server then announces the channel's bound port.
	 */
	private int externalPort;
	/**
	 * Null or the any-local address makes the server announce an empty host.
	 */
	private InetAddress externalAddress;

	/**
	 * The bound UDP channel the transfer's datagrams pass through.
	 */
	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public void setLocalAddress(InetAddress localAddress) {
		this.localAddress = localAddress;
	}

	public void setInternalPort(int internalPort) {
		this.internalPort = internalPort;
	}

	public void setInternalAddress(InetAddress internalAddress) {
		this.internalAddress = internalAddress;
	}

	public int getExternalPort() {
		return externalPort;
	}

	public void setExternalPort(int externalPort) {
		this.externalPort = externalPort;
	}

	public InetAddress getExternalAddress() {
		return externalAddress;
	}

	public void setExternalAddress(InetAddress externalAddress) {
		this.externalAddress = externalAddress;
	}
}
