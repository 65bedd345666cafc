/*
 * Maps each agent upgrade state to a one-letter code and back; parse scans every constant and
 * throws IllegalArgumentException for an unknown or null code.
 */
package com.evtenia.ga.data.agent;

public enum AgentUpgradeStatus {
	NOT_APPLICABLE("N"),
	REQUESTED("R"),
	UPGRADING("U"),
	FAILED("F");
	
	private String code = null;
	
	private AgentUpgradeStatus(String aCode) {
		code = aCode;
	}
	
	public String getCode() {
		return code;	
	}
	
	public static AgentUpgradeStatus parse(String aCode) {
		for (AgentUpgradeStatus e : values()) {
			if (e.getCode().equals(aCode)) {
				return e;
			}
		}
		
		throw new IllegalArgumentException("Unsupported agent upgrade status: " + aCode);
	}
}
