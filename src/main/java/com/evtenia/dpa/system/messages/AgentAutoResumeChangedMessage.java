/*
 * Serializable system message that carries an agent's new auto-resume settings by agent id. All
 * four values are set in the constructor and have no setters, so they cannot change after
 * creation.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.data.agent.AgentAutoResume;

import java.io.Serializable;

public class AgentAutoResumeChangedMessage extends AbstractSystemMessage
		implements Serializable {
	private static final long serialVersionUID = -2163853117847232271L;

	private int agentId = 0;
	private AgentAutoResume autoResumeEnabled = null;
	private int autoResumeRetries = 0;
	private int autoResumeInterval = 0;

	/**
	 * Retries and interval are stored as given, with no range check.
	 */
	public AgentAutoResumeChangedMessage(int agentId,
			AgentAutoResume autoResumeEnabled, int autoResumeRetries,
			int autoResumeInterval) {
		this.agentId = agentId;
		this.autoResumeEnabled = autoResumeEnabled;
		this.autoResumeRetries = autoResumeRetries;
		this.autoResumeInterval = autoResumeInterval;
	}
	
	public int getAgentId() {
		return agentId;
	}
	
	public AgentAutoResume getAutoResumeEnabled() {
		return autoResumeEnabled;
	}
	
	public int getAutoResumeRetries() {
		return autoResumeRetries;
	}
	
	public int getAutoResumeInterval() {
		return autoResumeInterval;
	}
}
