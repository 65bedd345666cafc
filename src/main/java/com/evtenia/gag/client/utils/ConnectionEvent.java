package com.evtenia.gag.client.utils;

/**
 * A gateway controller connecting or disconnecting.
 */
public class ConnectionEvent {
	/**
	 * One event type serves both connecting and disconnecting.
	 */
	private final String controllerAddress;

	public ConnectionEvent(String controllerAddress) {
		this.controllerAddress = controllerAddress;
	}

	public String getControllerAddress() {
		return controllerAddress;
	}
}
