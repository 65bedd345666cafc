package com.evtenia.agent.common;

import java.io.IOException;

/**
 * I/O failure while talking to an agent: a lost or unusable connection, a failed reply, a proxy
 * that could not be reached.
 */
public class AgentIOException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * As an IOException, this is caught by any handler that already deals with stream failures.
	 */
	public AgentIOException(String message) {
		super(message);
	}

	public AgentIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
