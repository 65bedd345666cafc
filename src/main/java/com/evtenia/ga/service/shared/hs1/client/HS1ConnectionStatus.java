package com.evtenia.ga.service.shared.hs1.client;

/**
 * Only CONNECTING, CONNECTED and RECONNECTING count as active, so a retrying link still counts as
 * a connection.
 */
public enum HS1ConnectionStatus {
	CONNECTING(true),
	CONNECTED(true),
	RECONNECTING(true),
	HANDSHAKE_FAILED(false),
	DISCONNECTED(false),
	/**
	 * Default status before any connection attempt is reported.
	 */
	UNKNOWN(false);

	private boolean active = false;
	
	/*************************************************************
	 * Create the connection status
	 * 
	 * @param active {@code true} if the connection is active; {@code false} otherwise
	 */
	private HS1ConnectionStatus(boolean active) { this.active = active; }
	
	/*************************************************************
	 * Return {@code true} if the connection is active; {@code false} otherwise
	 * @return {@code true} if the connection is active; {@code false} otherwise
	 */
	public boolean isActive() { return active; }
}
