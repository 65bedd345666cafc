/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * One server (listener) that the ServerMonitor starts and stops. It opens no port and speaks no
 * protocol.
 */
package com.otonet_lab.protocols.pesit.server.engine;

import com.otonet_lab.interfaces.PeSITListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerWarden {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServerWarden.class);

	private String name;
	private PeSITListener listener;
	private boolean running;

	public void makeServerEngine(String name, PeSITListener listener) {
		this.name = name;
		this.listener = listener;
	}

	void start() {
		running = true;
		LOGGER.warn("PeSIT listener {} ({}:{}) is registered, but no PeSIT protocol engine is available to serve it.",
				name, listener.getLocalAddress(), listener.getPort());
	}

	void stop() {
		running = false;
	}

	boolean isRunning() {
		return running;
	}
}
