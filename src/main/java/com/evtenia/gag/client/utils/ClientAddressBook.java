package com.evtenia.gag.client.utils;

import java.net.InetSocketAddress;

/**
 * For a connection that reached the server through a gateway: the controller of that gateway and
 * the address of the real client behind it.
 */
public class ClientAddressBook {
	/**
	 * Both addresses are fixed at construction and have no setters.
	 */
	private final InetSocketAddress controllerAddress;
	private final InetSocketAddress clientAddress;

	/**
	 * Either address may be null; nothing is checked here.
	 */
	public ClientAddressBook(InetSocketAddress controllerAddress, InetSocketAddress clientAddress) {
		this.controllerAddress = controllerAddress;
		this.clientAddress = clientAddress;
	}

	public InetSocketAddress getControllerAddress() {
		return controllerAddress;
	}

	/**
	 * @return the address of the client that connected to the gateway
	 */
	public InetSocketAddress getClientAddress() {
		return clientAddress;
	}
}
