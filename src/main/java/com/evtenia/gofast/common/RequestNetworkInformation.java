package com.evtenia.gofast.common;

import java.net.InetAddress;

/**
 * Where a client asks a data connection to be made: the client's own address and port, and
 * whether the client is the receiving side.
 */
public class RequestNetworkInformation {
	private final InetAddress requestAddress;
	private final int requestPort;
	private final boolean requestReceiving;

	public RequestNetworkInformation(InetAddress requestAddress, int requestPort, boolean requestReceiving) {
		this.requestAddress = requestAddress;
		this.requestPort = requestPort;
		this.requestReceiving = requestReceiving;
	}

	public InetAddress getRequestAddress() {
		return requestAddress;
	}

	public int getRequestPort() {
		return requestPort;
	}

	public boolean isRequestReceiving() {
		return requestReceiving;
	}
}
