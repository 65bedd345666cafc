package com.evtenia.ga.data.db.user.template;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The id, name and description of an admin user template.
 */
public class TemplateInfoVO implements Serializable {

	private static final long serialVersionUID = 314134815593044832L;

	/**
	 * Holds only what a template list needs; the template's settings are not part of this object.
	 */
	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * The audit fields are filled by whoever loads the template; they stay null until then.
	 */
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
