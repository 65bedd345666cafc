package com.evtenia.gag.client.utils;

/**
 * Told when a gateway controller connects.
 */
public interface ConnectListener {
	/**
	 * The event carries the address of the controller that connected.
	 */
	void connect(ConnectionEvent event);
}
