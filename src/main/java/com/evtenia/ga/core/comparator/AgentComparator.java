/*
 * Builds a list of labelled differences between an old and a new agent record. compare passes each
 * field pair to the inherited checkField with the new agent's value first and the old one second.
 * Along the way it turns enums and codes into bundle labels, checks the offline alert through
 * compareAlert and joins group names into one CSV string per side. agentUnregistered instead
 * returns a fresh one-entry list that describes an unregistration.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.agent.AgentAutoResume;
import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * <p>
 * Compares different instances of {@link com.evtenia.ga.data.agent.AgentVO} type.
 */
public class AgentComparator extends GenericComparator 
{
	/**
	 * Both agents stay null with the no-argument constructor, so compare needs the two-argument
	 * one.
	 */
	private AgentVO oldAgent = null;
	
	private AgentVO newAgent = null;
	
	
	public AgentComparator()
	{
		
	}
	
	public AgentComparator(AgentVO oldAgent, AgentVO newAgent)
	{
		this.oldAgent = oldAgent;
		this.newAgent = newAgent;
	}

	/**
	 * Domain, location, both contacts, the offline alert and the groups collection are
	 * dereferenced directly, so each must be non-null on both agents.
	 */
	@Override
	public List<DifferenceResult> compare() 
	{
		checkField("label.name",newAgent.getName(), oldAgent.getName());
		
		checkField("label.domain",newAgent.getDomain().getName(), oldAgent.getDomain().getName());
		
		checkField("label.description",newAgent.getDescription(), oldAgent.getDescription());
				
		checkField("label.enabled",newAgent.isEnabled(), oldAgent.isEnabled());
		
		checkField("label.registrationCode",newAgent.getRegistrationCode(), oldAgent.getRegistrationCode());
		
		checkField("label.registered", getRegistrationLabel(newAgent.getRegistrationStatus()), 
				getRegistrationLabel(oldAgent.getRegistrationStatus()));
		
		checkField("label.featureSet", this.getFeatureSetLabel(newAgent.getFeatureSet()),
				getFeatureSetLabel(oldAgent.getFeatureSet()));
		
		checkField("label.country", newAgent.getLocation().getCountry(), oldAgent.getLocation().getCountry() );
		
		checkField("label.address", newAgent.getLocation().getAddress(), oldAgent.getLocation().getAddress() );
		
		checkField("label.city", newAgent.getLocation().getCity(), oldAgent.getLocation().getCity() );
		
		checkField("label.state", newAgent.getLocation().getState(), oldAgent.getLocation().getState() );
		
		checkField("label.postalCode", newAgent.getLocation().getPostalCode(), oldAgent.getLocation().getPostalCode() );
		
		checkField("label.autoResumeEnabled", this.getAutoResumeLabel(newAgent.getAutoResumeEnabled()),
				this.getAutoResumeLabel(oldAgent.getAutoResumeEnabled()));
		
                checkField("label.autoResumeRetries", newAgent.getAutoResumeRetries(), oldAgent.getAutoResumeRetries());
		
		checkField("label.autoResumeInterval", newAgent.getAutoResumeInterval(), oldAgent.getAutoResumeInterval());
		
		checkField("label.offlineThreshold", newAgent.getOfflineThreshold(), oldAgent.getOfflineThreshold());
		
		// compareAlert takes the old alert first, but inside it the new alert's values go first to
		// checkField, as in the rest of this method.
		compareAlert(oldAgent.getOfflineAlert(), newAgent.getOfflineAlert());
		
		checkField("label.primary.contactName", newAgent.getPrimaryContact().getName(), oldAgent.getPrimaryContact().getName() );
		
		checkField("label.primary.contactPhone", newAgent.getPrimaryContact().getPhone(), oldAgent.getPrimaryContact().getPhone() );
		
		checkField("label.primary.contactEmail", newAgent.getPrimaryContact().getEmail(), oldAgent.getPrimaryContact().getEmail() );
		
		checkField("label.secondary.contactName", newAgent.getSecondaryContact().getName(), oldAgent.getSecondaryContact().getName() );
		
		checkField("label.secondary.contactPhone", newAgent.getSecondaryContact().getPhone(), oldAgent.getSecondaryContact().getPhone() );
		
		checkField("label.secondary.contactEmail", newAgent.getSecondaryContact().getEmail(), oldAgent.getSecondaryContact().getEmail() );
		
		// Group names are gathered in iteration order and joined, so the whole membership is
		// reported as one field.
		List<String> n_agt_grps = new ArrayList<String>(newAgent.getGroups().size());
		
		List<String> o_agt_grps = new ArrayList<String>(oldAgent.getGroups().size());
		
		for (AgentGroupVO grp:newAgent.getGroups()) {
			n_agt_grps.add(grp.getName());
		}

		for (AgentGroupVO grp:oldAgent.getGroups()) {
			o_agt_grps.add(grp.getName());
		}

		checkField("label.agentGroups", CollectionsUtilities.listToCSV(n_agt_grps, true), CollectionsUtilities.listToCSV(o_agt_grps, true));
		return(compareResults);
	}

	/**
	 * NO and YES have their own labels; any other status, including null, is shown as pending.
	 */
	private String getRegistrationLabel(AgentRegistrationStatus status)
	{
		if (status==AgentRegistrationStatus.NO)
			
			return(getBundleString("value.no"));
		
		if (status==AgentRegistrationStatus.YES)
					
			return(getBundleString("value.yes"));
		
		return(getBundleString("value.pending"));

	}
	
	/**
	 * The feature-set code is parsed into an AgentFeatureSet and compared through that value's
	 * label.
	 */
	private String getFeatureSetLabel(String featureSet)
	{
		return(AgentFeatureSet.parse(featureSet).getLabel());
	}
	
	/**
	 * DEFAULT and ENABLED have their own labels; any other value, including null, is shown as
	 * disabled.
	 */
	private String getAutoResumeLabel(AgentAutoResume autoResume)
	{
		if (autoResume==AgentAutoResume.DEFAULT)
			
			return(this.getBundleString("option.autoResumeEnabled.default"));
		
		if (autoResume==AgentAutoResume.ENABLED)
			
			return(this.getBundleString("option.autoResumeEnabled.enabled"));
		
		return(this.getBundleString("option.autoResumeEnabled.disabled"));
	}
	
	/**
	 * Replaces compareResults and result with a one-entry list. MessageFormat fills the remark
	 * pattern's {0} with agentName. The agents held by this instance are not read.
	 */
	public List<DifferenceResult> agentUnregistered(String agentName) 
	{
		compareResults = new ArrayList<DifferenceResult>(1);
		
		String s = MessageFormat.format(getBundleString("remark.unregistered"), agentName);
		
		result = new DifferenceResult(getBundleString("label.unregistered"),s);
		
		compareResults.add(result);
		
		return(compareResults);
	}
	
	private void compareAlert(AlertNotificationVO oldAlert, AlertNotificationVO newAlert)
	{
		checkField("label.notifyManagers", newAlert.isNotifyManagers(), oldAlert.isNotifyManagers());
		
		checkField("label.notifyAdditional", newAlert.isNotifyAdditionalEmails(), oldAlert.isNotifyAdditionalEmails());
		
		checkField("label.additionalEmail", newAlert.getAdditionalEmails(), oldAlert.getAdditionalEmails());
	}
	
	/**
	 * Loads this class's bundle in the system log locale on every call; a missing key throws
	 * MissingResourceException.
	 */
	@Override
	public String getBundleString(String key)
	{
		return(ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AgentComparator",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key));
	}



}
