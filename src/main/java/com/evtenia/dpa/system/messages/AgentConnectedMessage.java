/*
 * Serializable system message describing a connected agent: its id, the system it reached, its
 * address and port, whether it is enabled, its registration status, protocol version and
 * auto-resume settings. The constructor sets every field. Only the three auto-resume fields have
 * setters, so they are the only values that can be replaced after the message is built.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.ga.data.agent.AgentAutoResume;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;

import java.io.Serializable;

public class AgentConnectedMessage extends AbstractSystemMessage implements
		Serializable {
	private static final long serialVersionUID = 4075431424503124515L;

	private int agentId = 0;
	private String system = null;
	private String ip_address = null;
	private int port = 0;
	private boolean enabled = false;
	private AgentRegistrationStatus registrationStatus = null;
	private AgentProtocolVersion protocolVersion = null;
	private AgentAutoResume autoResumeEnabled = null;
	private int autoResumeRetries = 0;
	private int autoResumeInterval = 0;

	/**
	 * Takes all ten values in order and checks none of them.
	 */
	public AgentConnectedMessage(int agentId, String system, String ip_address,
			int port, boolean enabled,
			AgentRegistrationStatus registrationStatus,
			AgentProtocolVersion protocolVersion,
			AgentAutoResume autoResumeEnabled, int autoResumeRetries,
			int autoResumeInterval) {
		this.agentId = agentId;
		this.system = system;
		this.ip_address = ip_address;
		this.port = port;
		this.enabled = enabled;
		this.registrationStatus = registrationStatus;
		this.protocolVersion = protocolVersion;
		this.autoResumeEnabled = autoResumeEnabled;
		this.autoResumeRetries = autoResumeRetries;
		this.autoResumeInterval = autoResumeInterval;
	}

	public int getAgentId() {
		return agentId;
	}

	public String getSystem() {
		return system;
	}

	public String getIp_address() {
		return ip_address;
	}

	public int getPort() {
		return port;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public AgentRegistrationStatus getRegistrationStatus() {
		return registrationStatus;
	}

	public AgentProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}

	public AgentAutoResume getAutoResumeEnabled() {
		return autoResumeEnabled;
	}

	/**
	 * This setter and the two below let the auto-resume values be replaced after construction,
	 * while the connection details stay fixed.
	 */
	public void setAutoResumeEnabled(AgentAutoResume autoResumeEnabled) {
		this.autoResumeEnabled = autoResumeEnabled;
	}

	public int getAutoResumeRetries() {
		return autoResumeRetries;
	}

	public void setAutoResumeRetries(int autoResumeRetries) {
		this.autoResumeRetries = autoResumeRetries;
	}

	public int getAutoResumeInterval() {
		return autoResumeInterval;
	}

	public void setAutoResumeInterval(int autoResumeInterval) {
		this.autoResumeInterval = autoResumeInterval;
	}
}
