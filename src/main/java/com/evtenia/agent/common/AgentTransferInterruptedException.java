package com.evtenia.agent.common;

/**
 * A file transfer with an agent that stopped before all of its data was confirmed.
 */
public class AgentTransferInterruptedException extends AgentIOException {

	private static final long serialVersionUID = 1L;

	/**
	 * As an AgentIOException, this is caught by any handler of agent I/O failures.
	 */
	public AgentTransferInterruptedException(String message) {
		super(message);
	}

	public AgentTransferInterruptedException(String message, Throwable cause) {
		super(message, cause);
	}
}
