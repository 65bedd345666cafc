/*
 * Builds a list of labelled differences between an old and a new agent group. It passes the new
 * group's value first to the inherited checkField for name, domain, description, member agents,
 * offline threshold and offline alert settings, then returns the inherited compareResults.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class AgentGroupComparator extends GenericComparator 
{
	private AgentGroupVO oldAgentGroup = null;
	
	private AgentGroupVO newAgentGroup = null;
	
	
	public AgentGroupComparator(AgentGroupVO oldAgentGroup, AgentGroupVO newAgentGroup)
	{
		this.oldAgentGroup = oldAgentGroup;
		this.newAgentGroup = newAgentGroup;
	}

	/**
	 * Domain, the agents collection and the offline alert must be non-null on both groups. Member
	 * agents are reduced to their names and joined into one CSV string per side, so membership
	 * changes show up as a single field.
	 */
	@Override
	public List<DifferenceResult> compare() 
	{
		checkField("label.name",newAgentGroup.getName(), oldAgentGroup.getName());
		
		checkField("label.domain",newAgentGroup.getDomain().getName(), oldAgentGroup.getDomain().getName());
		
		checkField("label.description",newAgentGroup.getDescription(), oldAgentGroup.getDescription());
		
		List<String> n_agents = new ArrayList<String>(newAgentGroup.getAgents().size());
		
		List<String> o_agents = new ArrayList<String>(oldAgentGroup.getAgents().size());
		
		for (AgentVO v:newAgentGroup.getAgents())
			
			n_agents.add(v.getName());
		
		for (AgentVO v:oldAgentGroup.getAgents())
			
			o_agents.add(v.getName());
		
		checkField("label.agents" , CollectionsUtilities.listToCSV(n_agents, true), CollectionsUtilities.listToCSV(o_agents,true));
		
		checkField("label.offlineThreshold", newAgentGroup.getOfflineThreshold(), oldAgentGroup.getOfflineThreshold());
		
		compareAlert(oldAgentGroup.getOfflineAlert(), newAgentGroup.getOfflineAlert());
		
		return compareResults;
	}

	
	/**
	 * Takes old then new, but passes the new alert's values first to checkField, matching compare.
	 */
	private void compareAlert(AlertNotificationVO oldAlert, AlertNotificationVO newAlert)
	{
		checkField("label.notifyManagers", newAlert.isNotifyManagers(), oldAlert.isNotifyManagers());
		
		checkField("label.notifyAdditional", newAlert.isNotifyAdditionalEmails(), oldAlert.isNotifyAdditionalEmails());
		
		checkField("label.additionalEmail", newAlert.getAdditionalEmails(), oldAlert.getAdditionalEmails());
	}
	
	/**
	 * Loads this class's bundle in the system log locale on each call; a missing key throws
	 * MissingResourceException.
	 */
	@Override
	public String getBundleString(String key)
	{
		return(ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AgentGroupComparator",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key));
	}



}
