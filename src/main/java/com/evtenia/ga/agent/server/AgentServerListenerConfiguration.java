package com.evtenia.ga.agent.server;

import java.net.InetAddress;

/**
 * One listener of the agent server, read from its configuration file: name, address and port.
 */
public class AgentServerListenerConfiguration {

	private String name = null;
	private InetAddress address = null;
	/**
	 * 0 until set.
	 */
	private int port = 0;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public InetAddress getAddress() {
		return this.address;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
