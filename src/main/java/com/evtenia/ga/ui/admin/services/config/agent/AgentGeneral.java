/*
 * Preferences page for an agent's general settings, wrapping the AgentSettings it was built with
 * and exposing them through getSettings. validate has an empty body, so this page never reports a
 * validation error.
 */
package com.evtenia.ga.ui.admin.services.config.agent;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.agent.AgentSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

public class AgentGeneral extends AbstractPreferencesComponent  {
	
	private AgentSettings settings = null;
	
	public AgentGeneral(AgentSettings settings){
		this.settings = settings;
	}
	
	@Override
	public String getDisplayString() {
		return ServiceConfigMessages.getUIString("label.general", AdminClientUIUtilities.getCurrentLanguage());
	}

	/**
	 * Uses a different message key from getDisplayString, so the label and the display string can
	 * differ.
	 */
	@Override
	public String getLabel() {
		return ServiceConfigMessages.getUIString("label.component.general", AdminClientUIUtilities.getCurrentLanguage());  
	}
	
	public String getComponentType()
	{
		 return "agentGeneralSettings"; 
	}
	
	@Override
	public void validate() throws ValidationException {
	}
	
	public AgentSettings getSettings() {
		return settings;
	}
}
