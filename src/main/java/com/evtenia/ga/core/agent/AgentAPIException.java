package com.evtenia.ga.core.agent;

public class AgentAPIException extends Exception {

	/**
	 * Fixed so that serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 4471007908487719903L;

	/**
	 * @param message error message
	 */
	public AgentAPIException(String message) {
		super(message);
	}

	/**
	 * @param message error message
	 * @param cause underlying cause
	 */
	public AgentAPIException(String message, Throwable cause) {
		super(message, cause);
	}

}
