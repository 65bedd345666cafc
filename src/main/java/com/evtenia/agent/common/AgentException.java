package com.evtenia.agent.common;

/**
 * Failure in the agent protocol that carries the status code a reply reports for it.
 */
public class AgentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The status code a reply reports for this failure; it is fixed when the exception is made.
	 */
	private final byte status;

	public AgentException(byte status, String message) {
		super(message);
		this.status = status;
	}

	public AgentException(byte status, String message, Throwable cause) {
		super(message, cause);
		this.status = status;
	}
}
