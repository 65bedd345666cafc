package com.evtenia.ga.core.agent;

/**
 * Enum type to determine if an audit event for an agent is a connect or disconnect event.
 *
 */
public enum AgentEventType {
	CONNECT(1),			//The agent logged on to the server
	DISCONNECT(2);		//The agent logged off of the server

	private int code=0;
	
	private AgentEventType(int _code) {
		code = _code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Maps a stored code back to its enum; any code other than 1 or 2 throws
	 * IllegalArgumentException.
	 */
	public static AgentEventType parse(int code) {
		for (AgentEventType type : values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unsupported AgentEventType type: " + code);
	}
	

}
