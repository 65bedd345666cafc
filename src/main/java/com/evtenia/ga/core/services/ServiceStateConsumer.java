/*
 * Pairs a client id with two callbacks and forwards each service startup or shutdown notice to the
 * matching callback. Each notice carries a server id, a service name and a port. Services drop a
 * consumer by its client id.
 */
package com.evtenia.ga.core.services;

import com.evtenia.commons.function.TriConsumer;

public class ServiceStateConsumer {

	private final String clientId;
	private final TriConsumer<String, String, Integer> startupConsumer;
	private final TriConsumer<String, String, Integer> shutdownConsumer;

	public ServiceStateConsumer(String clientId, TriConsumer<String, String, Integer> startupConsumer, TriConsumer<String, String, Integer> shutdownConsumer) {
		this.clientId = clientId;
		this.startupConsumer = startupConsumer;
		this.shutdownConsumer = shutdownConsumer;

	}

	public String getClientId() {
		return clientId;
	}

	public void notifyStartup(String serverId, String serviceName, Integer port) {
		startupConsumer.accept(serverId, serviceName, port);
	}

	public void notifyShutdown(String serverId, String serviceName, Integer port) {
		shutdownConsumer.accept(serverId, serviceName, port);
	}
}
