package com.evtenia.gag.client.utils;

import java.io.Serializable;
import java.util.Optional;

/**
 * The state of one proxy (service mapping) of a gateway, with the gateway's message about it.
 */
public class ProxyStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum State {
		START_REQUESTED,
		INACTIVE,
		ACTIVE,
		LINKED_UNSUPPORTED,
		LINKED_UNKNOWN,
		LINKED_STARTED,
		LINKED_STOPPED
	}

	private final State status;
	private final String message;
	/**
	 * The error flag is independent of the state, so any state can carry an error.
	 */
	private final boolean error;

	public ProxyStatus(State status, String message, boolean error) {
		this.status = status;
		this.message = message;
		this.error = error;
	}

	public State getStatus() {
		return status;
	}

	/**
	 * The message may be null and is wrapped so callers need not check.
	 */
	public Optional<String> getMessage() {
		return Optional.ofNullable(message);
	}

	/**
	 * Only ACTIVE counts; START_REQUESTED and LINKED_STARTED do not.
	 */
	public boolean isActive() {
		return status == State.ACTIVE;
	}

	public boolean isError() {
		return error;
	}
}
