package com.evtenia.ga.core.agent;

import com.evtenia.ga.data.agent.AgentVO;

/**
 * Tells the caller what follow-up a save needs. The name, enabled-state and auto-resume flags are
 * raised only when the agent is connected at save time.
 */
class SaveAgentResponse {
	private AgentVO agent = null;	
	private boolean nameChanged = false;
	private boolean autoResumeSettingsUpdated = false;
	private boolean notificationAdded = false;
	private boolean permissionsChanged = false;
	private boolean enabledStateChanged = false;
	
	public SaveAgentResponse (){
		
	}

	/**
	 * @return the agent
	 */
	public AgentVO getAgent() {
		return agent;
	}

	/**
	 * @param agent the agent to set
	 */
	public void setAgent(AgentVO agent) {
		this.agent = agent;
	}

	/**
	 * @return the nameChanged
	 */
	public boolean isNameChanged() {
		return nameChanged;
	}

	/**
	 * @param nameChanged the nameChanged to set
	 */
	public void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}
	
	/**
	 * @return the notificationAdded
	 */
	public boolean isNotificationAdded() {
		return notificationAdded;
	}

	/**
	 * @param notificationAdded the notificationAdded to set
	 */
	public void setNotificationAdded(boolean notificationAdded) {
		// Several steps in save set this flag. The group monitor step on update can set it false,
		// but it runs before the enabled-state and feature set steps, which only ever set it true.
		this.notificationAdded = notificationAdded;
	}

	/**
	 * @return the autoResumeSettingsUpdated
	 */
	public boolean isAutoResumeSettingsUpdated() {
		return autoResumeSettingsUpdated;
	}

	/**
	 * @param autoResumeSettingsUpdated the autoResumeSettingsUpdated to set
	 */
	public void setAutoResumeSettingsUpdated(boolean autoResumeSettingsUpdated) {
		this.autoResumeSettingsUpdated = autoResumeSettingsUpdated;
	}

	/**
	 * @return the permissionsChanged
	 */
	public boolean isPermissionsChanged() {
		return permissionsChanged;
	}

	/**
	 * @param permissionsChanged the permissionsChanged to set
	 */
	public void setPermissionsChanged(boolean permissionsChanged) {
		this.permissionsChanged = permissionsChanged;
	}

	/**
	 * @return the enabledStateChanged
	 */
	public boolean isEnabledStateChanged() {
		return enabledStateChanged;
	}

	/**
	 * @param enabledStateChanged the enabledStateChanged to set
	 */
	public void setEnabledStateChanged(boolean enabledStateChanged) {
		this.enabledStateChanged = enabledStateChanged;
	}
}
