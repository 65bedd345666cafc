package com.evtenia.ga.data.agent;

import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;
import com.evtenia.ga.data.db.alert.AlertType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Timestamp;
import java.util.List;

/**
 * A group of agents, with the offline alert that applies to its agents.
 */
public class AgentGroupVO {

	private int id = 0;
	private String name = null;
	private String description = null;
	private boolean enabled = true;
	private DomainVO domain = null;
	private int offlineThreshold = 0;
	private AlertNotificationVO offlineAlert = null;
	/**
	 * Null until set, which is not the same as an empty list of agents.
	 */
	private List<AgentVO> agents = null;
	private String createdBy = null;
	/**
	 * Null until set; this class never fills the created and modified fields itself.
	 */
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	/**
	 * Every group starts with an offline alert already typed as agent group and agent offline. So
	 * getOfflineAlert is not null unless setOfflineAlert is given null.
	 */
	public AgentGroupVO() {
		offlineAlert = new AlertNotificationVO();
		offlineAlert.setComponentType(AlertComponentType.AGENT_GROUP);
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

	public DomainVO getDomain() {
		return this.domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public int getOfflineThreshold() {
		return this.offlineThreshold;
	}

	public void setOfflineThreshold(int offlineThreshold) {
		this.offlineThreshold = offlineThreshold;
	}

	public AlertNotificationVO getOfflineAlert() {
		return this.offlineAlert;
	}

	/**
	 * Replaces the prepared alert as given; its component and alert types are not set again here.
	 */
	public void setOfflineAlert(AlertNotificationVO offlineAlert) {
		this.offlineAlert = offlineAlert;
	}

	public List<AgentVO> getAgents() {
		return this.agents;
	}

	public void setAgents(List<AgentVO> agents) {
		this.agents = agents;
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
}
