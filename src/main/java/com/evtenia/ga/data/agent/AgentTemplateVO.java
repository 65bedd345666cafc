/*
 * In-memory form of one agent template row, together with its linked groups and offline alert. The
 * feature set and the auto-resume flag are held as enums but cross the database boundary as codes
 * through the String getters and setters the DAO uses. A new instance already holds an
 * offline-alert notification typed for agent templates and the default auto-resume setting, so
 * callers that never load an alert still get one to work with.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;
import com.evtenia.ga.data.db.alert.AlertType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Timestamp;
import java.util.List;

public class AgentTemplateVO {
	private int id = 0;
	private String name = null;
	private String description = null;
	private DomainVO domain = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	/**
	 * Stays null until a DAO or caller sets it; getTemplate without group fetching leaves it null.
	 */
	private List<AgentGroupVO> groups = null;
	/**
	 * Null means no feature set; getFeatureSet then returns null, and that value is written to the
	 * column as-is.
	 */
	private AgentFeatureSet featureSet = null;
	private int offlineThreshold = 0;
	/**
	 * Replaced by the stored notification when find locates one; otherwise it keeps the default
	 * built in the constructor.
	 */
	private AlertNotificationVO offlineAlert = null;
	private AgentAutoResume autoResumeEnabled = null;
	private int autoResumeRetries = 0;
	private int autoResumeInterval = 0;
	
	public AgentTemplateVO() {
		offlineAlert = new AlertNotificationVO();
		offlineAlert.setComponentType(AlertComponentType.AGENT_TEMPLATE);
		offlineAlert.setAlertType(AlertType.AGENT_OFFLINE);
		
		autoResumeEnabled = AgentAutoResume.DEFAULT;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int anId) {
		id = anId;	
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String aName) {
		name = aName;	
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String aDescription) {
		description = aDescription;
	}
	
	public DomainVO getDomain() {
		return domain;
	}
	
	public void setDomain(DomainVO aVO) {
		domain = aVO;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}
	
	public void setCreatedBy(String aName) {
		createdBy = aName;	
	}
	
	public Timestamp getCreatedOn() {
		return createdOn;
	}
	
	public void setCreatedOn(Timestamp aValue) {
		createdOn = aValue;
	}
	
	public String getModifiedBy() {
		return modifiedBy;
	}
	
	public void setModifiedBy(String aName) {
		modifiedBy = aName;	
	}
	
	public Timestamp getModifiedOn() {
		return modifiedOn;
	}
	
	public void setModifiedOn(Timestamp aValue) {
		modifiedOn = aValue;	
	}
	
	public List<AgentGroupVO> getGroups() {
		return groups;
	}
	
	public void setGroups(List<AgentGroupVO> aList) {
		groups = aList;
	}
	
	public String getFeatureSet() {
		if (featureSet==null)
			return null;
		
		return featureSet.getCode();
	}
	
	/**
	 * Converts the stored code to the enum, so loading a row depends on AgentFeatureSet.parse
	 * accepting the column value.
	 */
	public void setFeatureSet(String aCode) {
		featureSet = AgentFeatureSet.parse(aCode);	
	}
	
	public int getOfflineThreshold() {
		return offlineThreshold;
	}
	
	public void setOfflineThreshold(int aValue) {
		offlineThreshold = aValue;
	}
	
	public AlertNotificationVO getOfflineAlert() {
		return offlineAlert;
	}
	
	public void setOfflineAlert(AlertNotificationVO aVO) {
		offlineAlert = aVO;	
	}
	
	public AgentAutoResume getAutoResumeEnabled() {
		return autoResumeEnabled;
	}
	
	public void setAutoResumeEnabled(AgentAutoResume anEnum) {
		autoResumeEnabled = anEnum;
	}
	
	/**
	 * Relies on autoResumeEnabled being non-null; the constructor sets DEFAULT, but after
	 * setAutoResumeEnabled(null) this call throws NullPointerException.
	 */
	public String getAutoResumeEnabledCode() {
		return autoResumeEnabled.getCode();
	}
	
	public void setAutoResumeEnabledCode(String aCode) {
		autoResumeEnabled = AgentAutoResume.parse(aCode);
	}
	
	public int getAutoResumeRetries() {
		return autoResumeRetries;
	}
	
	public void setAutoResumeRetries(int aValue) {
		autoResumeRetries = aValue;
	}
	
	public int getAutoResumeInterval() {
		return autoResumeInterval;
	}
	
	public void setAutoResumeInterval(int aValue) {
		autoResumeInterval = aValue;
	}
}
