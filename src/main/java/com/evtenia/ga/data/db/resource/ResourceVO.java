package com.evtenia.ga.data.db.resource;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.ui.admin.tools.ExternalLink;

import java.sql.Timestamp;

/**
 * A resource: a row of the resource table. The resource object is the settings bean read from
 * its stored definition.
 */
public class ResourceVO implements ExternalLink {

	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * Held as a plain string, not as a ResourceTypeVO.
	 */
	private String type = null;
	private DomainVO domain = null;
	private int agentId = 0;
	private int agentGroupId = 0;
	private String addonUUID = null;
	/**
	 * Typed as the Resource base; getResourceObject hands it back as whatever subtype the caller
	 * asks for.
	 */
	private Resource resourceObject = null;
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

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getAddonUUID() {
		return this.addonUUID;
	}

	public void setAddonUUID(String addonUUID) {
		this.addonUUID = addonUUID;
	}

	/**
	 * The cast is unchecked and erased, so asking for the wrong subtype fails with
	 * ClassCastException where the caller uses the result, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Resource> T getResourceObject() {
		return (T) this.resourceObject;
	}

	/**
	 * The bean is kept by reference, so later changes to it show through this object.
	 */
	public void setResourceObject(Resource resourceObject) {
		this.resourceObject = resourceObject;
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
