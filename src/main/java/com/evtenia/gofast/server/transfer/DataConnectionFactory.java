package com.evtenia.gofast.server.transfer;

import com.evtenia.gofast.common.RequestNetworkInformation;
import com.evtenia.gofast.server.DataConnectionContext;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.Supplier;

/**
 * Opens the UDP data connections of the GoFast server and tells it which addresses to announce.
 */
public interface DataConnectionFactory {
	/**
	 * @param channel the control channel of the session
	 * @param bootstrap the bootstrap to bind the data channel with
	 * @param inetAddress the local address to bind to
	 * @param rni what the client asked for, or null
	 * @param create true to bind a new data channel, false to reuse the given channel
	 */
	DataConnectionContext getDataConnectionContext(Channel channel, Bootstrap bootstrap, InetAddress inetAddress,
			RequestNetworkInformation rni, boolean create) throws IOException;

	/**
	 * Both questions take the client's address, so proxied and direct clients can be told apart
	 * one by one.
	 */
	boolean isProxyUDPBiDirectionalSupported(InetSocketAddress clientAddress);

	boolean isConnectionProxied(InetSocketAddress clientAddress);

	/**
	 * In UDPDataPortAllocator a port stays in use until it is released. Ports that are never
	 * released shrink the range until allocation throws.
	 */
	void releasePort(int port);

	Supplier<Integer> portAllocator();
}
