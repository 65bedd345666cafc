package com.evtenia.ga.core.agent;

/**
 * What an agent permission belongs to: one agent, an agent group or an agent template. The code
 * is stored with the permission.
 */
public enum AgentType {
	AGENT("A"),
	AGENT_GROUP("G"),
	AGENT_TEMPLATE("T");

	private String code = null;

	private AgentType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
