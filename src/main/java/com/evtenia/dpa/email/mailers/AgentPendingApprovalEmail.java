/*
 * Builds the notice that a newly registered agent is waiting for approval. The constructor packs
 * the agent's id, name, formatted registration time and remote address into one agent variable.
 * loadVariables adds that variable with the environment name, system name and admin site URL. A
 * user template is preferred over the shipped one when present.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AgentPendingApprovalEmail extends AbstractEmail {
	 private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile ("userdata/emailtemplates/AgentPendingRegistrationNotification.xml");
	 private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile ("proddata/emailtemplates/AgentPendingRegistrationNotification.xml");
	 
	 private AgentVariable agentVar = null;
	 
	 public AgentPendingApprovalEmail (String agentId, String agentName, long registeredOn, String remoteAddress){
		 super ();
		 
		 // AgentVariable takes the name first and the id second, the reverse of this constructor's
		 // parameters.
		 agentVar = new AgentVariable (agentName, agentId);
		 // The registration time is formatted once here with the current timestamp format, not
		 // when the mail is sent.
		 agentVar.setRegisteredOn (DPASettings.getCurrentSettings().getTimestampFormat ().format (registeredOn));
		 agentVar.setRemoteAddress (remoteAddress);
	 }
	 
	 protected File getTemplateFile ()
	 {
		 return USERDATA_TEMPLATE.exists () ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	 }
	  
	 protected void loadVariables ()
	 {
	     addVariable ("agent",agentVar);
	     String environmentName = DPASettings.getCurrentSettings().getEnvironmentName ();
	     // A missing or empty environment name becomes "" so the template never shows a null.
	     if (StringUtilities.isEmpty(environmentName))
	    	 addVariable ("environmentName","");	 
	     else
	    	 addVariable ("environmentName",environmentName);
	     addVariable ("systemName",SystemInfo.getName());
	     addVariable ("siteURL",DPASettings.getCurrentSettings ().getAdminSiteURL());
	 }
}
