package com.evtenia.gag.messages;

import java.net.InetSocketAddress;

/**
 * The gateway's answer to a UDP data connection request: the address it shows the client
 * (external) and the address where it expects the server's data (internal).
 */
public class StartUDPDataReply {
	/**
	 * External is the address to show the client; internal is where the server sends its data.
	 * Swapping them sends the data to the wrong side.
	 */
	private final InetSocketAddress externalAddress;
	private final InetSocketAddress internalAddress;

	public StartUDPDataReply(InetSocketAddress externalAddress, InetSocketAddress internalAddress) {
		this.externalAddress = externalAddress;
		this.internalAddress = internalAddress;
	}

	public InetSocketAddress getExternalAddress() {
		return externalAddress;
	}

	public InetSocketAddress getInternalAddress() {
		return internalAddress;
	}
}
