package com.evtenia.gag.client.utils;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connections that reached the server through a gateway, by the address the server sees
 * them from. Connections made directly are not in it.
 */
public class ClientAddressMap {

	/**
	 * One map for the whole class loader; callers reach it only through getInstance.
	 */
	private static final ClientAddressMap INSTANCE = new ClientAddressMap();

	private final Map<InetSocketAddress, ClientAddressBook> books = new ConcurrentHashMap<InetSocketAddress, ClientAddressBook>();

	private ClientAddressMap() {
	}

	public static ClientAddressMap getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the gateway of a proxied connection, or null for a direct one
	 */
	public ClientAddressBook get(InetSocketAddress address) {
		// ConcurrentHashMap rejects a null key, so a null address answers null here instead of
		// throwing.
		return address == null ? null : books.get(address);
	}
}
