/*
 * Serializable system message pairing an agent id with its new registration status. Both values
 * are set once in the constructor and exposed only through getters.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.data.agent.AgentRegistrationStatus;

import java.io.Serializable;

public class AgentRegistrationChangedMessage extends AbstractSystemMessage
		implements Serializable {
	private static final long serialVersionUID = -6522642877873651080L;

	private int agentId = 0;
	private AgentRegistrationStatus registrationStatus = null;

	/**
	 * The status is stored as given, including null.
	 */
	public AgentRegistrationChangedMessage(int agentId,
			AgentRegistrationStatus registrationStatus) {
		this.agentId = agentId;
		this.registrationStatus = registrationStatus;
	}
	
	public int getAgentId() {
		return agentId;
	}
	
	public AgentRegistrationStatus getRegistrationStatus() {
		return registrationStatus;
	}
}
