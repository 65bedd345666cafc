/*
 * Maps each agent state to a numeric string code and back; parse scans every constant and throws
 * IllegalArgumentException for an unknown or null code.
 */
package com.evtenia.ga.data.agent;

public enum AgentStatus {
	ONLINE("1"),
	NOT_CONNECTED("2"),
	DISABLED("3"),
	NOT_REGISTERED("4"),
	PENDING_APPROVAL("5"),
	UPGRADING("6");
	
	private String code = null;
	
	private AgentStatus(String aCode) {
		code = aCode;
	}
	
	public String getCode() {
		return code;	
	}
	
	public static AgentStatus parse(String aCode) {
		for (AgentStatus e : values()) {
			if (e.getCode().equals(aCode)) {
				return e;
			}
		}
		
		throw new IllegalArgumentException("Unsupported agent status: " + aCode);
	}
}
