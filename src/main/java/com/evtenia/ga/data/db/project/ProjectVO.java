package com.evtenia.ga.data.db.project;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A project: its definition (the project XML) and where and by whom it was last run.
 */
public class ProjectVO implements Serializable, Cloneable {

	/**
	 * Changing this value makes projects serialized before the change fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1110265551929854837L;

	private int id = 0;
	private String name = null;
	private String description = null;
	private int categoryId = 0;
	/**
	 * Serializing a project writes its domain too, which throws NotSerializableException unless
	 * the domain is null or DomainVO is serializable.
	 */
	private DomainVO domain = null;
	private int agentId = 0;
	private int agentGroupId = 0;
	private String projectXML = null;
	private String lastRunUser = null;
	private Timestamp lastRunTime = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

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

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public DomainVO getDomain() {
		return this.domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public int getAgentId() {
		return this.agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public int getAgentGroupId() {
		return this.agentGroupId;
	}

	public void setAgentGroupId(int agentGroupId) {
		this.agentGroupId = agentGroupId;
	}

	public String getProjectXML() {
		return this.projectXML;
	}

	public void setProjectXML(String projectXML) {
		this.projectXML = projectXML;
	}

	public String getLastRunUser() {
		return this.lastRunUser;
	}

	public void setLastRunUser(String lastRunUser) {
		this.lastRunUser = lastRunUser;
	}

	public Timestamp getLastRunTime() {
		return this.lastRunTime;
	}

	public void setLastRunTime(Timestamp lastRunTime) {
		this.lastRunTime = lastRunTime;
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

	/**
	 * The copy is shallow: it shares the DomainVO and Timestamp objects, so changing the domain or
	 * calling setTime on a timestamp shows in both copies. Replacing a field through a setter
	 * affects only one.
	 */
	@Override
	public ProjectVO clone() {
		try {
			return (ProjectVO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
