/*
 * Serializable system message reporting, for one agent id, whether that agent is now enabled. Both
 * values are fixed when the message is built.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class AgentStateChangedMessage extends AbstractSystemMessage implements
		Serializable {
	private static final long serialVersionUID = -7001434361128517776L;
	
	private int agentId = 0;
	private boolean enabled = false;
	
	public AgentStateChangedMessage(int agentId, boolean enabled) {
		this.agentId = agentId;
		this.enabled = enabled;
	}

	public int getAgentId() {
		return agentId;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
