/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * The one monitor that holds the configured servers and the application's callbacks.
 */
package com.otonet_lab.protocols.pesit.server.engine;

import com.otonet_lab.interfaces.PeSITActionAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServerMonitor {

	private static final ServerMonitor INSTANCE = new ServerMonitor();

	private final Map<String, ServerWarden> servers = new LinkedHashMap<String, ServerWarden>();
	private PeSITActionAPI actionAPI;

	private ServerMonitor() {
	}

	public static ServerMonitor getMonitorInstance() {
		return INSTANCE;
	}

	/** The callbacks the engine calls on connects, logins, transfers and disconnects. */
	public synchronized void setLinkToGAMFT(PeSITActionAPI actionAPI) {
		this.actionAPI = actionAPI;
	}

	public synchronized void addServer(String name, ServerWarden server) {
		ServerWarden old = servers.put(name, server);
		if (old != null)
			old.stop();
	}

	public synchronized void startAllServers() {
		for (ServerWarden s : servers.values()) {
			if (!s.isRunning())
				s.start();
		}
	}

	/** Stops and forgets every server, so a restart configures them again. */
	public synchronized void shutdownAllServers() {
		for (ServerWarden s : servers.values())
			s.stop();
		servers.clear();
	}
}
