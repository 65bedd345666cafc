/*
 * Serializable system message pairing an agent id with its upgrade status. Both values are set in
 * the constructor and only read afterwards.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.data.agent.AgentUpgradeStatus;

import java.io.Serializable;

public class AgentUpgradeStatusChangedMessage extends AbstractSystemMessage
		implements Serializable {
	private static final long serialVersionUID = -6522642877873651080L;

	private int agentId = 0;
	private AgentUpgradeStatus upgradeStatus = null;

	/**
	 * The status is stored as given, including null.
	 */
	public AgentUpgradeStatusChangedMessage(int agentId,
			AgentUpgradeStatus upgradeStatus) {
		this.agentId = agentId;
		this.upgradeStatus = upgradeStatus;
	}

	public int getAgentId() {
		return agentId;
	}

	public AgentUpgradeStatus getUpgradeStatus() {
		return upgradeStatus;
	}
}
