package com.evtenia.ga.data.db.category;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A folder of projects: a row of the dpa_category table with its folder variables. The root folder
 * of a domain is its own parent.
 */
public class CategoryVO implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 1045631403681083361L;

	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * Id of the parent folder. A root folder stores its own id here, which isRootCategory relies
	 * on.
	 */
	private int parent = 0;
	/**
	 * Null when the folder has no domain, and getDomainId then gives 0.
	 */
	private DomainVO domain = null;
	private int agentId = 0;
	private int agentGroupId = 0;
	/**
	 * Null until set. Serializing this object needs a serializable list implementation here.
	 */
	private List<CategoryVariableVO> variables = null;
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

	public int getParent() {
		return this.parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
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

	public List<CategoryVariableVO> getVariables() {
		return this.variables;
	}

	public void setVariables(List<CategoryVariableVO> variables) {
		this.variables = variables;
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
	 * The id of the folder's domain, 0 without a domain.
	 */
	public int getDomainId() {
		return domain == null ? 0 : domain.getId();
	}

	public boolean isRootCategory() {
		// A new object has id and parent both 0 and so counts as a root, so set both before
		// asking.
		return parent == id;
	}
}
