/*
 * Maps agent registration states to one-letter codes and back. parse scans all values and throws
 * IllegalArgumentException for any other code, including null.
 */
package com.evtenia.ga.data.agent;

public enum AgentRegistrationStatus {
	YES ("Y"),
	NO ("N"),
	PENDING_APPROVAL ("P");

	private String code = null;

	private AgentRegistrationStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static AgentRegistrationStatus parse(String code) {
		for (AgentRegistrationStatus state : AgentRegistrationStatus.values()) {
			if (state.getCode().equals(code)) {
				return state;
			}
		}

		throw new IllegalArgumentException("Unsupported agent registration status: " + code);
	}
}
