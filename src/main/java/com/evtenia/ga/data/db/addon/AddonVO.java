package com.evtenia.ga.data.db.addon;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An add-on: a row of the add-on table. The add-on data is the stored text of the add-on as bytes.
 */
public class AddonVO implements Serializable {

	/**
	 * Keep this fixed while the fields stay compatible, so that serialized copies can still be
	 * read.
	 */
	private static final long serialVersionUID = 795990666858534760L;

	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * A plain numeric code, not an enum, so no range is checked here; zero until set.
	 */
	private int addonTypeCode = 0;
	private String version = null;
	/**
	 * Kept as text, not java.util.UUID, so its format is not checked here.
	 */
	private String addonUUID = null;
	private String authorId = null;
	private boolean marketplace = false;
	private boolean enabled = false;
	/**
	 * The getter and setter share this array without copying it.
	 */
	private byte[] addonData = null;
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

	public int getAddonTypeCode() {
		return this.addonTypeCode;
	}

	public void setAddonTypeCode(int addonTypeCode) {
		this.addonTypeCode = addonTypeCode;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAddonUUID() {
		return this.addonUUID;
	}

	public void setAddonUUID(String addonUUID) {
		this.addonUUID = addonUUID;
	}

	public String getAuthorId() {
		return this.authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public boolean isMarketplace() {
		return this.marketplace;
	}

	public void setMarketplace(boolean marketplace) {
		this.marketplace = marketplace;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public byte[] getAddonData() {
		return this.addonData;
	}

	public void setAddonData(byte[] addonData) {
		this.addonData = addonData;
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
	 * The add-on data as text, in the platform charset that setAddonData's callers use; null
	 * without data.
	 */
	public String getData() {
		// Decodes a new String on each call. Bytes that are invalid in the default charset are
		// replaced, not rejected.
		return addonData == null ? null : new String(addonData);
	}

	/**
	 * Same value as getData, exposed under the property name addonDataString.
	 */
	public String getAddonDataString() {
		return getData();
	}
}
