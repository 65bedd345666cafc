/*
 * Its status checks combine the enabled flag, registration status and upgrade status. When the
 * per-agent auto-resume mode is DEFAULT, the auto-resume getters take their values from the global
 * AgentSettings instead of the fields here.
 */
package com.evtenia.ga.agent.server;

import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.agent.AgentSettings;
import com.evtenia.ga.data.agent.AgentAutoResume;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.ui.admin.agent.AgentUI;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Serializable snapshot of a connected agent: the system it is connected to,
 * its address, its status and its auto-resume settings.
 */
public class ConnectedAgent implements Serializable {

	private static final long serialVersionUID = -8137565945333904210L;

	private String systemName = null;
	private int agentId = 0;
	private String ip = null;
	private int port = 0;
	private boolean enabled = false;
	private AgentRegistrationStatus registrationStatus = null;
	/**
	 * Defaults to NOT_APPLICABLE, so a new snapshot does not count as upgrading.
	 */
	private AgentUpgradeStatus upgradeStatus = AgentUpgradeStatus.NOT_APPLICABLE;

	private AgentProtocolVersion protocolVersion = null;
	private AgentAutoResume autoResumeEnabled = null;
	/**
	 * These two per-agent values are returned only when the auto-resume mode is not DEFAULT. The
	 * interval is held in seconds.
	 */
	private int autoResumeRetries = 0;
	private int autoResumeInterval = 0;

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Compares against this node's name, ignoring case; systemName must already be set.
	 */
	public boolean isLocal() {
		return systemName.equalsIgnoreCase(SystemInfo.getName());
	}

	/**
	 * Builds a new address on every call; the String constructor of InetSocketAddress tries to
	 * resolve ip when it is a hostname.
	 */
	public SocketAddress getSocketAddress() {
		return new InetSocketAddress(ip, port);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public AgentRegistrationStatus getRegistrationStatus() {
		return registrationStatus;
	}

	public void setRegistrationStatus(AgentRegistrationStatus registrationStatus) {
		this.registrationStatus = registrationStatus;
	}

	public AgentUpgradeStatus getUpgradeStatus() {
		return upgradeStatus;
	}

	public void setUpgradeStatus(AgentUpgradeStatus upgradeStatus) {
		this.upgradeStatus = upgradeStatus;
	}

	public boolean isAvailableForMessages() {
		return isAvailableForMessages(false);
	}

	/**
	 * Example: with enabled false, registration YES and upgrade NOT_APPLICABLE, the result is
	 * false normally and true when ignoreEnabled is set. A status of UPGRADING always gives false.
	 */
	public boolean isAvailableForMessages(boolean ignoreEnabled) {
		if ((ignoreEnabled || enabled) && registrationStatus == AgentRegistrationStatus.YES
				&& upgradeStatus != AgentUpgradeStatus.UPGRADING) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a temporary AgentVO with the three status fields so the label uses the same wording
	 * as the admin UI.
	 */
	public String getAgentStatusLabel() {
		AgentVO agent = new AgentVO();
		agent.setEnabled(enabled);
		agent.setRegistrationStatus(registrationStatus);
		agent.setUpgradeStatus(upgradeStatus);
		AgentUI agentUi = new AgentUI(agent, "com.evtenia.ga.ui.admin.agent.AgentUI");
		return agentUi.getStatusLabel();
	}

	public AgentProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(AgentProtocolVersion protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	/**
	 * DEFAULT defers to the global setting, ENABLED gives true, and every other value gives false.
	 */
	public boolean isAutoResumeEnabled() {
		switch (autoResumeEnabled) {
		case DEFAULT:
			return AgentSettings.getCurrentSettings().isAutoResumeEnabled();
		case ENABLED:
			return true;
		default:
			return false;
		}
	}

	public void setAutoResumeEnabled(AgentAutoResume autoResumeEnabled) {
		this.autoResumeEnabled = autoResumeEnabled;
	}

	/**
	 * DISABLED and ENABLED both return the per-agent count; only DEFAULT reads the global setting.
	 */
	public int getAutoResumeRetries() {
		switch (autoResumeEnabled) {
		case DEFAULT:
			return com.evtenia.ga.core.agent.AgentSettings.getCurrentSettings().getAutoResumeRetries();
		case DISABLED:
		case ENABLED:
		default:
			return autoResumeRetries;
		}
	}

	public void setAutoResumeRetries(int autoResumeRetries) {
		this.autoResumeRetries = autoResumeRetries;
	}

	/**
	 * Multiplying by 1000L does the arithmetic in long, so a large interval cannot overflow int.
	 * Example: 30 seconds gives 30000.
	 */
	public long getAutoResumeIntervalInMillis() {
		switch (autoResumeEnabled) {
		case DEFAULT:
			return com.evtenia.ga.core.agent.AgentSettings.getCurrentSettings().getAutoResumeInterval() * 1000L;
		case DISABLED:
		case ENABLED:
		default:
			return autoResumeInterval * 1000L;
		}
	}

	public void setAutoResumeInterval(int autoResumeInterval) {
		this.autoResumeInterval = autoResumeInterval;
	}
}
