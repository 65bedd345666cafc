package com.evtenia.ga.data.db.links;

import com.evtenia.ga.core.links.LinkSettings;
import com.evtenia.ga.core.links.LinkType;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A link a web user shared (a Secure Folder or GoDrive link). The settings are the stored XML of
 * the link's settings; the expanded settings are the object they were read into.
 */
public class LinkVO implements Serializable {

	private static final long serialVersionUID = 869095753321607600L;

	private String uuid = null;
	private LinkType type = null;
	private String referenceId = null;
	/**
	 * Holds the raw stored bytes; setting them does not refresh expandedSettings, so the caller
	 * keeps the two in step. The array is held as given, not copied.
	 */
	private byte[] settings = null;
	private LinkSettings expandedSettings = null;
	/**
	 * 0 until set; createdBy is held separately and is not derived from this id.
	 */
	private int createdById = 0;
	private String createdBy = null;
	private Timestamp createdOn = null;

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public LinkType getType() {
		return this.type;
	}

	public void setType(LinkType type) {
		this.type = type;
	}

	public String getReferenceId() {
		return this.referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public byte[] getSettings() {
		return this.settings;
	}

	public void setSettings(byte[] settings) {
		this.settings = settings;
	}

	public LinkSettings getExpandedSettings() {
		return this.expandedSettings;
	}

	public void setExpandedSettings(LinkSettings expandedSettings) {
		this.expandedSettings = expandedSettings;
	}

	public int getCreatedById() {
		return this.createdById;
	}

	public void setCreatedById(int createdById) {
		this.createdById = createdById;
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
}
