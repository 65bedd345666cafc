package com.evtenia.ga.core;

/**
 * Thrown when agent information can not be looked up for a project.
 */
public class AgentException extends Exception {

	private static final long serialVersionUID = 2473094381720944210L;

	/**
	 * The cause carries the failure of the lookup.
	 */
	public AgentException(String message, Throwable cause) {
		super(message, cause);
	}
}
