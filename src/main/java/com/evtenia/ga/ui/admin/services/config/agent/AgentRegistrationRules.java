/*
 * Preferences page for an agent's registration rules, held in the AgentSettings given to the
 * constructor. addRule and deleteRule edit the settings' rule collection in place. validate sends
 * the whole rule set to AgentAPI, turns each reported problem into a message and throws them
 * together. getTemplates lists the agent templates of the admin's selected domains and falls back
 * to an empty list when loading fails.
 */
package com.evtenia.ga.ui.admin.services.config.agent;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.agent.AgentSettings;
import com.evtenia.ga.core.agent.RegCodeValidationResponse;
import com.evtenia.ga.data.agent.AgentRegRuleVO;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentRegistrationRules extends AbstractPreferencesComponent {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentRegistrationRules.class);

	private AgentSettings agentServiceSettings = null;
	
	public AgentRegistrationRules(AgentSettings agentServiceSettings){
		this.agentServiceSettings = agentServiceSettings;
	}
	
	@Override
	public String getDisplayString() {
		return ServiceConfigMessages.getUIString("label.registration", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getLabel() {
		return ServiceConfigMessages.getUIString("label.component.registration", AdminClientUIUtilities.getCurrentLanguage());  
	}
	
	public String getComponentType()
	{
		 return "agentRegistrationSettings";
	}

	@Override
	public void validate() throws ValidationException {
		try {
			RegCodeValidationResponse response = AgentAPI.validateRegistrationCodes(this.agentServiceSettings.getRegistrationRules());
			if (response.isValid()){
				return;
			}
			
			// Every problem is gathered before throwing, so one failed check shows all invalid
			// patterns and duplicates at once.
			List<Message> messages = new ArrayList<Message>();
			
			for (String expr : response.getInvalidNamePatterns()){
				String msg = MessageFormat.format(AgentMessages.getSystemString("error.agentNameInvalid"), expr);
				messages.add(new Message(msg));
			}
            
			for (String regCode : response.getInternalDuplicateCodes()){
            	String msg = MessageFormat.format(AgentMessages.getSystemString("error.internal.duplicateRegCodes"), regCode);
                messages.add(new Message(msg));
            }
            
            for (Map.Entry<?, ?> entry : response.getExternalDuplicateCodes().entrySet()) {
                // The entry's value fills placeholder {0} and its key fills {1}.
                String msg = MessageFormat.format(AgentMessages.getSystemString("error.external.duplicateRegCodes"), entry.getValue(), entry.getKey());
                messages.add(new Message(msg));
            }
            
            throw new ValidationException(messages);
		} catch (DAOException e) {
			ArrayList<Message> msg = new ArrayList<Message>();
			msg.add(new Message(e.getMessage()));
			
			throw new ValidationException(msg);
		}
	}
	
	/**
	 * A new rule, with the next rule id (the ids are the rules' keys and order).
	 */
	public void addRule() {
		AgentRegRuleVO rule = new AgentRegRuleVO();
		// Takes the largest of the new rule's starting id and every existing id, then adds one;
		// with existing ids 3 and 7, the new rule gets 8.
		for (AgentRegRuleVO existing : agentServiceSettings.getRegistrationRules()) {
			rule.setRuleId(Math.max(rule.getRuleId(), existing.getRuleId()));
		}
		rule.setRuleId(rule.getRuleId() + 1);
		agentServiceSettings.getRegistrationRules().add(rule);
	}

	public void deleteRule(AgentRegRuleVO rule) {
		// Removes through the collection's remove(Object), so the match is by equals.
		agentServiceSettings.getRegistrationRules().remove(rule);
	}

	/**
	 * The agent templates of the admin's selected domains, one of which a rule's agents are made
	 * from.
	 */
	public List<AgentTemplateVO> getTemplates() {
		try {
			return AgentAPI.getTemplates(AdminClientUIUtilities.getSelectedDomains());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return new ArrayList<AgentTemplateVO>();
		}
	}
}
