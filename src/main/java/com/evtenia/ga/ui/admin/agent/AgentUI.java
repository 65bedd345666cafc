/*
 * Wraps an AgentVO for display. It combines the stored agent fields with the live connection state
 * from AgentConnectionManager to produce localized labels and CSS style class names. Status is
 * worked out again on every call rather than cached. Labels come from the bundle named at
 * construction, in the language current at that moment.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentStatus;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.sql.Timestamp;

public class AgentUI extends UIWrapperVO {
	private static final long serialVersionUID = -1544193445142991930L;
	private static final String STATUS_STYLE_1 = "agentStatusStyle1";
	private static final String STATUS_STYLE_2 = "agentStatusStyle2";
	private static final String STATUS_STYLE_3 = "agentStatusStyle3";
	private static final String STATUS_STYLE_4 = "agentStatusStyle4";
	private AgentVO agent = null;

	public AgentUI(AgentVO agent, String messageBundleName) {
		// The language is fixed at construction, so a later language change needs a new wrapper.
		super(AdminClientUIUtilities.getCurrentLanguage(), messageBundleName);
		this.agent = agent;
	}

	public boolean isConnected() {
		return AgentConnectionManager.getInstance().isAgentConnected(agent.getId());
	}

	/**
	 * Connection state is queried on every call, and AgentVO derives the status from it.
	 */
	public AgentStatus getAgentStatus() {
		boolean agentConnected = AgentConnectionManager.getInstance().isAgentConnected(agent.getId());
		return agent.getStatus(agentConnected);
	}

	public String getStatusLabel() {
		AgentStatus status = getAgentStatus();
		// The bundle key is built from the status code, for example "agent.status." followed by
		// the code.
		return getBundleString("agent.status." + status.getCode());
	}

	/**
	 * ONLINE maps to style 1, UPGRADING to 2 and DISABLED to 3. Every other status maps to 4.
	 * Status is queried separately from getStatusLabel, so the two can reflect different
	 * connection checks.
	 */
	public String getStatusStyleClass() {
		AgentStatus status = getAgentStatus();
		if (status == AgentStatus.ONLINE)
			return STATUS_STYLE_1;
		else if (status == AgentStatus.UPGRADING)
			return STATUS_STYLE_2;
		else if (status == AgentStatus.DISABLED)
			return STATUS_STYLE_3;
		else
			return STATUS_STYLE_4;
	}

	public int getId() {
		return agent.getId();
	}

	public String getName() {
		return agent.getName();
	}

	/**
	 * For an agent named "build01" whose label is "Online", this gives "build01 (Online)".
	 */
	public String getNameAndStatus() {
		return agent.getName() + " (" + getStatusLabel() + ")";
	}

	public String getDescription() {
		return agent.getDescription();
	}

	public boolean isEnabled() {
		return agent.isEnabled();
	}

	public String getEnabledLabel() {
		if (agent.isEnabled())
			return getBundleString("value.yes");
		else
			return getBundleString("value.no");
	}
	
	public AgentRegistrationStatus getRegistrationStatus() {
		return agent.getRegistrationStatus();
	}
	
	/**
	 * Any status other than YES or PENDING_APPROVAL, including null, is shown as "no".
	 */
	public String getRegistrationStatusLabel() {
		if (agent.getRegistrationStatus() == AgentRegistrationStatus.YES)
			return getBundleString("value.yes");
		else if (agent.getRegistrationStatus() == AgentRegistrationStatus.PENDING_APPROVAL)
			return getBundleString("value.pending");
		else
			return getBundleString("value.no");
	}

	/**
	 * Only REQUESTED, UPGRADING and FAILED get a label; any other upgrade status gives an empty
	 * string.
	 */
	public String getUpgradeStatusLabel() {
		if (agent.getUpgradeStatus() == AgentUpgradeStatus.REQUESTED)
			return getBundleString("value.requested");
		else if (agent.getUpgradeStatus() == AgentUpgradeStatus.UPGRADING)
			return getBundleString("value.upgrading");
		else if (agent.getUpgradeStatus() == AgentUpgradeStatus.FAILED)
			return getBundleString("value.failed");
		else
			return "";
	}
	
	public DomainVO getDomain(){
		return agent.getDomain();
	}
	
	public String getRegistrationCode() {
		return agent.getRegistrationCode();
	}

	/**
	 * The version is shown only for registered agents. Major 3, minor 1 and patch 4 give "3.1.4";
	 * any other registration status gives "".
	 */
	public String getVersion() {
		String version = "";
		if(agent.getRegistrationStatus() == AgentRegistrationStatus.YES){
			version += agent.getMajorVersion();
			version += ".";
			version += agent.getMinorVersion();
			version += ".";
			version += agent.getPatchVersion();
		}
		return version;
	}

	public String getCreatedBy() {
		return agent.getCreatedBy();
	}

	public Timestamp getCreatedOn() {
		return agent.getCreatedOn();
	}

	public String getModifiedBy() {
		return agent.getModifiedBy();
	}

	public Timestamp getModifiedOn() {
		return agent.getModifiedOn();
	}

	public String getApprovedBy() {
		return agent.getApprovedBy();
	}

	public Timestamp getApprovedOn() {
		return agent.getApprovedOn();
	}
	
	/**
	 * The stored feature set value is parsed again on every call.
	 */
	public String getFeatureSet(){
		return AgentFeatureSet.parse(agent.getFeatureSet()).getLabel();
	}

	public AgentVO getAgent() {
		return agent;
	}
	
	/**
	 * True only when a primary contact exists and at least one of its name, phone or email is
	 * non-empty.
	 */
	public boolean isPrimaryContactDefined(){
		if(agent.getPrimaryContact() != null){
			if(!StringUtilities.isEmpty(agent.getPrimaryContact().getName()))
				return true;
			
			if(!StringUtilities.isEmpty(agent.getPrimaryContact().getPhone()))
				return true;
			
			if(!StringUtilities.isEmpty(agent.getPrimaryContact().getEmail()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null when the agent has no primary contact; the phone and email getters below do the
	 * same.
	 */
	public String getPrimaryContactName() {
		if(agent.getPrimaryContact() != null)
			return agent.getPrimaryContact().getName();

		return null;
	}
	
	public String getPrimaryContactPhone() {
		if(agent.getPrimaryContact() != null)
			return agent.getPrimaryContact().getPhone();

		return null;
	}
	
	public String getPrimaryContactEmail() {
		if(agent.getPrimaryContact() != null)
			return agent.getPrimaryContact().getEmail();

		return null;
	}
}
