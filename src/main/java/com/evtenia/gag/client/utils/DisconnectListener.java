package com.evtenia.gag.client.utils;

/**
 * Told when a gateway controller disconnects.
 */
public interface DisconnectListener {
	/**
	 * The event carries the address of the controller that went away.
	 */
	void disconnect(ConnectionEvent event);
}
