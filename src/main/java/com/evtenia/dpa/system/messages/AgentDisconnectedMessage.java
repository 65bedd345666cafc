/*
 * Serializable system message naming, by id, one agent that has disconnected; the id is fixed at
 * construction.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class AgentDisconnectedMessage extends AbstractSystemMessage implements
		Serializable {
	private static final long serialVersionUID = -3472337193042705021L;

	private int agentId = 0;
	
	public AgentDisconnectedMessage(int agentId) {
		this.agentId = agentId;
	}

	public int getAgentId() {
		return agentId;
	}

}
