package com.evtenia.ga.data.agent;

import com.evtenia.ga.core.contact.ContactType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;
import com.evtenia.ga.data.db.alert.AlertType;
import com.evtenia.ga.data.db.contact.ComponentContactVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.location.ComponentLocationVO;
import com.evtenia.ga.ui.admin.tools.ExternalLink;

import java.sql.Timestamp;
import java.util.List;

/**
 * An agent: a row of the agent table with its groups, location, contacts and offline alert.
 * A new agent is enabled, not registered and has empty location, contacts and alert settings.
 */
public class AgentVO implements Comparable<AgentVO>, ExternalLink {

	private int id = 0;
	private String name = null;
	private String description = null;
	private boolean enabled = true;
	/**
	 * A new agent starts unregistered, so getStatus returns NOT_REGISTERED until this becomes YES.
	 */
	private AgentRegistrationStatus registrationStatus = AgentRegistrationStatus.NO;
	private DomainVO domain = null;
	private String registrationCode = null;
	/**
	 * Of all upgrade states, only UPGRADING changes what getStatus returns.
	 */
	private AgentUpgradeStatus upgradeStatus = AgentUpgradeStatus.NOT_APPLICABLE;
	/**
	 * Major, minor and patch are stored apart, each zero until set.
	 */
	private int majorVersion = 0;
	private int minorVersion = 0;
	private int patchVersion = 0;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	private String approvedBy = null;
	private Timestamp approvedOn = null;
	/** Code of the agent's AgentFeatureSet. */
	private String featureSet = null;
	private int offlineThreshold = 0;
	/**
	 * Stored and read through its code by getAutoResumeEnabledCode and setAutoResumeEnabledCode.
	 */
	private AgentAutoResume autoResumeEnabled = AgentAutoResume.DEFAULT;
	private int autoResumeRetries = 0;
	private int autoResumeInterval = 0;
	/**
	 * Null, not an empty list, until set, so check before iterating.
	 */
	private List<AgentGroupVO> groups = null;
	private ComponentLocationVO location = null;
	private ComponentContactVO primaryContact = null;
	private ComponentContactVO secondaryContact = null;
	private AlertNotificationVO offlineAlert = null;

	/**
	 * Fills in the child records already tagged with the AGENT component type, so a new agent
	 * starts with a non-null location, contacts and offline alert.
	 */
	public AgentVO() {
		location = new ComponentLocationVO();
		location.setComponentType(ComponentType.AGENT);
		primaryContact = new ComponentContactVO();
		primaryContact.setComponentType(ComponentType.AGENT);
		primaryContact.setContactType(ContactType.BUSINESS);
		// Only the primary contact is marked primary; the secondary one keeps the
		// ComponentContactVO default.
		primaryContact.setPrimary(true);
		secondaryContact = new ComponentContactVO();
		secondaryContact.setComponentType(ComponentType.AGENT);
		secondaryContact.setContactType(ContactType.BUSINESS);
		offlineAlert = new AlertNotificationVO();
		offlineAlert.setComponentType(AlertComponentType.AGENT);
		// The offline alert is fixed to AGENT_OFFLINE; its other settings keep their defaults.
		offlineAlert.setAlertType(AlertType.AGENT_OFFLINE);
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public AgentRegistrationStatus getRegistrationStatus() {
		return this.registrationStatus;
	}

	public void setRegistrationStatus(AgentRegistrationStatus registrationStatus) {
		this.registrationStatus = registrationStatus;
	}

	public DomainVO getDomain() {
		return this.domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public String getRegistrationCode() {
		return this.registrationCode;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	public AgentUpgradeStatus getUpgradeStatus() {
		return this.upgradeStatus;
	}

	public void setUpgradeStatus(AgentUpgradeStatus upgradeStatus) {
		this.upgradeStatus = upgradeStatus;
	}

	public int getMajorVersion() {
		return this.majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return this.minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public int getPatchVersion() {
		return this.patchVersion;
	}

	public void setPatchVersion(int patchVersion) {
		this.patchVersion = patchVersion;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getApprovedBy() {
		return this.approvedBy;
	}

	public void setApprovedBy(String approvedBy) {
		this.approvedBy = approvedBy;
	}

	public Timestamp getApprovedOn() {
		return this.approvedOn;
	}

	public void setApprovedOn(Timestamp approvedOn) {
		this.approvedOn = approvedOn;
	}

	public String getFeatureSet() {
		return this.featureSet;
	}

	public int getOfflineThreshold() {
		return this.offlineThreshold;
	}

	public void setOfflineThreshold(int offlineThreshold) {
		this.offlineThreshold = offlineThreshold;
	}

	public AgentAutoResume getAutoResumeEnabled() {
		return this.autoResumeEnabled;
	}

	public void setAutoResumeEnabled(AgentAutoResume autoResumeEnabled) {
		this.autoResumeEnabled = autoResumeEnabled;
	}

	public int getAutoResumeRetries() {
		return this.autoResumeRetries;
	}

	public void setAutoResumeRetries(int autoResumeRetries) {
		this.autoResumeRetries = autoResumeRetries;
	}

	public int getAutoResumeInterval() {
		return this.autoResumeInterval;
	}

	public void setAutoResumeInterval(int autoResumeInterval) {
		this.autoResumeInterval = autoResumeInterval;
	}

	public List<AgentGroupVO> getGroups() {
		return this.groups;
	}

	public void setGroups(List<AgentGroupVO> groups) {
		this.groups = groups;
	}

	public ComponentLocationVO getLocation() {
		return this.location;
	}

	public void setLocation(ComponentLocationVO location) {
		this.location = location;
	}

	public ComponentContactVO getPrimaryContact() {
		return this.primaryContact;
	}

	public void setPrimaryContact(ComponentContactVO primaryContact) {
		this.primaryContact = primaryContact;
	}

	public ComponentContactVO getSecondaryContact() {
		return this.secondaryContact;
	}

	public void setSecondaryContact(ComponentContactVO secondaryContact) {
		this.secondaryContact = secondaryContact;
	}

	public AlertNotificationVO getOfflineAlert() {
		return this.offlineAlert;
	}

	public void setOfflineAlert(AlertNotificationVO offlineAlert) {
		this.offlineAlert = offlineAlert;
	}

	/**
	 * Takes the code as given, without checking that it names an AgentFeatureSet.
	 */
	public void setFeatureSet(String featureSet) {
		this.featureSet = featureSet;
	}

	/**
	 * Keeps only the code; a null feature set clears the field.
	 */
	public void setFeatureSet(AgentFeatureSet featureSet) {
		this.featureSet = featureSet == null ? null : featureSet.getCode();
	}

	/**
	 * Throws NullPointerException if autoResumeEnabled was set to null.
	 */
	public String getAutoResumeEnabledCode() {
		return autoResumeEnabled.getCode();
	}

	/**
	 * The value comes from AgentAutoResume.parse, so what an unknown or null code becomes is
	 * decided there.
	 */
	public void setAutoResumeEnabledCode(String code) {
		autoResumeEnabled = AgentAutoResume.parse(code);
	}

	/**
	 * The status shown for the agent: registration comes first, then whether it is enabled,
	 * upgrading, and at last connected.
	 */
	public AgentStatus getStatus(boolean connected) {
		// Pending approval must be tested before the general check below, because it is also not
		// YES and would otherwise show as NOT_REGISTERED.
		if (registrationStatus == AgentRegistrationStatus.PENDING_APPROVAL)
			return AgentStatus.PENDING_APPROVAL;
		if (registrationStatus != AgentRegistrationStatus.YES)
			return AgentStatus.NOT_REGISTERED;
		// A disabled agent shows DISABLED even while it is connected or upgrading.
		if (!enabled)
			return AgentStatus.DISABLED;
		// While upgrading, the agent is never shown ONLINE, whatever the connected flag says.
		if (upgradeStatus == AgentUpgradeStatus.UPGRADING)
			return AgentStatus.UPGRADING;
		// The connected flag matters only once all the checks above have passed.
		return connected ? AgentStatus.ONLINE : AgentStatus.NOT_CONNECTED;
	}

	/**
	 * Agents sort by name, ignoring case.
	 */
	@Override
	public int compareTo(AgentVO other) {
		// String.valueOf turns a null name into the text "null", so an agent without a name sorts
		// as if named "null" instead of throwing. Names that differ only in case compare as equal.
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(other.name));
	}
}
