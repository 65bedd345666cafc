package com.evtenia.ga.core.services;

/**
 * A listener that a service started: its name, the local address and port it listens on, and
 * the domain it serves (0 for none).
 */
public class ListenerInfo {

	private String name = null;
	private String address = null;
	/**
	 * Stays 0 until setPort is called.
	 */
	private int port = 0;
	/**
	 * 0 means the listener serves no domain.
	 */
	private int domainId = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
}
