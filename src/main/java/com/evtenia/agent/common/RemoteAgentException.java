package com.evtenia.agent.common;

/**
 * An error that the agent itself reported in a reply, as opposed to a failure of the connection.
 */
public class RemoteAgentException extends AgentIOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept here; the status code of the reply is not.
	 */
	public RemoteAgentException(String message) {
		super(message);
	}
}
