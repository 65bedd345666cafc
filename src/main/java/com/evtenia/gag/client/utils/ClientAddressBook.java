package com.evtenia.gag.client.utils;

import java.net.InetSocketAddress;

/**
 * For a connection that reached the server through a gateway: the controller of that gateway.
 */
public class ClientAddressBook {
	private final InetSocketAddress controllerAddress;

	public ClientAddressBook(InetSocketAddress controllerAddress) {
		this.controllerAddress = controllerAddress;
	}

	public InetSocketAddress getControllerAddress() {
		return controllerAddress;
	}
}
