package com.evtenia.gag.client;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's gateway controller clients, by controller address.
 */
public class ControllerClientManager {

	private static final ControllerClientManager INSTANCE = new ControllerClientManager();

	/**
	 * A concurrent map, so registering and looking up clients need no outer lock.
	 */
	private final Map<InetSocketAddress, ControllerClient> clients = new ConcurrentHashMap<InetSocketAddress, ControllerClient>();

	private ControllerClientManager() {
	}

	public static ControllerClientManager getInstance() {
		return INSTANCE;
	}

	public Collection<ControllerClient> getClients() {
		// A copy, so callers may iterate while clients are added or removed.
		return new ArrayList<ControllerClient>(clients.values());
	}

	/**
	 * @return the client of the controller, or null
	 */
	public ControllerClient get(InetSocketAddress controllerAddress) {
		return controllerAddress == null ? null : clients.get(controllerAddress);
	}

	/**
	 * Registers the client under its controller's address, replacing one registered there.
	 */
	public void add(ControllerClient client) {
		// The key is built from the configuration at this moment. A later change of address or
		// port leaves the client under its old key.
		clients.put(client.getConfiguration().getControllerSocketAddress(), client);
	}

	/**
	 * @return the client that was registered for the controller, or null
	 */
	public ControllerClient remove(InetSocketAddress controllerAddress) {
		return controllerAddress == null ? null : clients.remove(controllerAddress);
	}
}
