/*
 * Provides UDP data channels for GoFast transfers, drawing ports from one UDPDataPortAllocator
 * range. getDataConnectionContext takes a port, optionally binds a new channel on it and retries
 * on port conflicts. When the control connection is listed in ClientAddressMap as coming through a
 * proxy, it asks that proxy's controller for internal and external addresses. It then returns
 * those addresses and ports in a DataConnectionContext. releasePort and portAllocator work on the
 * same allocator, so ports handed out anywhere return to this one pool.
 */
package com.evtenia.ga.core.services.gofast;

import com.evtenia.gag.client.ControllerClientManager;
import com.evtenia.gag.client.utils.ClientAddressBook;
import com.evtenia.gag.client.utils.ClientAddressMap;
import com.evtenia.gag.messages.StartUDPDataReply;
import com.evtenia.gofast.common.RequestNetworkInformation;
import com.evtenia.gofast.server.DataConnectionContext;
import com.evtenia.gofast.server.transfer.DataConnectionFactory;
import com.evtenia.gofast.server.transfer.UDPDataPortAllocator;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.socket.DatagramPacket;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoFastDataConnectionFactory implements DataConnectionFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(
			GoFastDataConnectionFactory.class);

	private UDPDataPortAllocator udpDataPortAllocator = null;

	public GoFastDataConnectionFactory(int startUDPPort, int endUDDPPort) {
		udpDataPortAllocator = new UDPDataPortAllocator(startUDPPort, endUDDPPort);
	}

	public DataConnectionContext getDataConnectionContext(Channel channel,
			Bootstrap b,
			InetAddress inetAddress,
			RequestNetworkInformation rni,
			boolean create) throws IOException {
		
		// With create false the caller's channel is reused and nothing is bound; the loop below
		// then only allocates a port.
		Channel dataChannel = (create) ? null : channel;

		int dataPort=0;
		int dataPort_remote = 0;
		int dataPort_local = 0;
		int dataPort_external = 0;

		InetAddress inetAddress_remote = inetAddress;
		InetAddress inetAddress_external = inetAddress;

		DataConnectionContext dataConnectionContext = new DataConnectionContext();

		boolean bound = false;
		while(!bound) {
			dataPort = udpDataPortAllocator.allocate();
			// Passive mode needs a client request address and a receiving request; the client's
			// requested port then replaces the allocated one, e.g. allocated 40001 with requested
			// 50000 binds 50000.
			boolean passive = !(rni == null || rni.getRequestAddress() == null) && rni.isRequestReceiving();
			dataPort_local = (passive) ? rni.getRequestPort(): dataPort;
			dataPort_remote = dataPort_local;
			dataPort_external = dataPort_local;
			// Without create the first allocation is final, so the local, remote and external
			// ports all equal dataPort_local.
			if (!create) break;
			final InetSocketAddress localAddress = new InetSocketAddress(inetAddress, dataPort_local);
			try {
				dataChannel = b.bind(localAddress).sync().channel();
				bound = true;
			} catch (Exception e) {
				// Releases the allocated dataPort, which differs from dataPort_local in passive
				// mode.
				udpDataPortAllocator.release(dataPort);
				// Port already in use: retry with another one
				if (!passive && Optional.ofNullable(e.getCause()).filter(t -> (t instanceof BindException)).isPresent()) {
					// Only a BindException cause outside passive mode retries; any other bind
					// failure ends the loop as an IOException.
					continue;
				}
				// Any bind failure other than a BindException cause outside passive mode is
				// reported to the caller as an IOException, after the allocated port has been
				// released.
				throw new IOException(e);
			}
		}
		dataConnectionContext.setChannel(dataChannel);
		final InetSocketAddress remoteAddress = (InetSocketAddress) channel.remoteAddress();
		// A connection counts as proxied when its remote address is registered in
		// ClientAddressMap; otherwise the internal and external values stay at inetAddress and
		// dataPort_local.
		if (isConnectionProxied(remoteAddress)) {
			ClientAddressBook clientAddressBook = ClientAddressMap.getInstance().get(remoteAddress);

			// The proxy is given the client's requested endpoint and the local data endpoint, and
			// it replies with an internal address to use and an external address it forwards from.
			InetSocketAddress clientRemoteAddress = new InetSocketAddress(rni.getRequestAddress(), rni.getRequestPort());
			InetSocketAddress udpDataPortLocalAddress = new InetSocketAddress(inetAddress, dataPort_local);

			StartUDPDataReply reply = ControllerClientManager.getInstance().get(clientAddressBook.getControllerAddress())
					.sendUDPDataConnectionRequest(clientRemoteAddress, udpDataPortLocalAddress);
			InetSocketAddress forwardAddress = reply.getExternalAddress();
			InetSocketAddress bindAddress = reply.getInternalAddress();

			inetAddress_remote = bindAddress.getAddress();
			dataPort_remote = bindAddress.getPort();

			inetAddress_external = forwardAddress.getAddress();
			dataPort_external = forwardAddress.getPort();

			//Send a one-byte packet from the newly bound data channel to the proxy's internal address
			if (create) {
				ByteBuf byteBuf = Unpooled.buffer();
				byteBuf.writeByte(0);
				DatagramPacket datagramPacket = new DatagramPacket(byteBuf, bindAddress);
				dataChannel.writeAndFlush(datagramPacket);
			}
		}
		// The local port is always the allocated port, even in passive mode where the channel was
		// bound on the requested port, e.g. 40001 recorded while bound on 50000.
		dataConnectionContext.setLocalPort(dataPort);
		dataConnectionContext.setLocalAddress(inetAddress);
		dataConnectionContext.setInternalPort(dataPort_remote);
		dataConnectionContext.setExternalPort(dataPort_external);
		dataConnectionContext.setInternalAddress(inetAddress_remote);
		dataConnectionContext.setExternalAddress(inetAddress_external);
		return dataConnectionContext;
	}

	/**
	 * Returns true only when the address is proxied, its address book is found and that controller
	 * reports bidirectional UDP support.
	 */
	public boolean isProxyUDPBiDirectionalSupported(InetSocketAddress clientAdddress) {
		if (isConnectionProxied(clientAdddress)) {
			ClientAddressBook clientAddressBook = ClientAddressMap.getInstance().get(clientAdddress);
			if (clientAddressBook != null) {
				return ControllerClientManager.getInstance().get(clientAddressBook.getControllerAddress())
						.isUDPBiDirectionalSupported();
			}
		}
		return false;
	}

	public boolean isConnectionProxied(InetSocketAddress clientAdddress) {
		return (ClientAddressMap.getInstance().get(clientAdddress) != null);
	}

	@Override
	public void releasePort(int port) {
		udpDataPortAllocator.release(port);
	}

	@Override
	public Supplier<Integer> portAllocator() {
		// Each get() on the returned supplier allocates a fresh port from the same range used by
		// getDataConnectionContext.
		return udpDataPortAllocator::allocate;
	}
}
