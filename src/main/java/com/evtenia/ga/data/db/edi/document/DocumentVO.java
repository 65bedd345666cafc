package com.evtenia.ga.data.db.edi.document;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An EDI document definition of a trading partner; the document data is its definition text.
 */
public class DocumentVO implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 1121920123053954056L;

	/**
	 * 0 until set.
	 */
	private int id = 0;
	private int partnerId = 0;
	private String name = null;
	private String description = null;
	/**
	 * Defaults to false, so a definition stays disabled until enabled is set.
	 */
	private boolean enabled = false;
	private String prodTestIndicator = null;
	private String usageIndicator = null;
	private String addonUUID = null;
	private String localGSPartnerID = null;
	private String remoteGSPartnerID = null;
	/**
	 * The whole definition text is held as one string and is copied when the object is serialized.
	 */
	private String documentData = null;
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

	public int getPartnerId() {
		return this.partnerId;
	}

	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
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

	public String getProdTestIndicator() {
		return this.prodTestIndicator;
	}

	public void setProdTestIndicator(String prodTestIndicator) {
		this.prodTestIndicator = prodTestIndicator;
	}

	public String getUsageIndicator() {
		return this.usageIndicator;
	}

	public void setUsageIndicator(String usageIndicator) {
		this.usageIndicator = usageIndicator;
	}

	public String getAddonUUID() {
		return this.addonUUID;
	}

	public void setAddonUUID(String addonUUID) {
		this.addonUUID = addonUUID;
	}

	public String getLocalGSPartnerID() {
		return this.localGSPartnerID;
	}

	public void setLocalGSPartnerID(String localGSPartnerID) {
		this.localGSPartnerID = localGSPartnerID;
	}

	public String getRemoteGSPartnerID() {
		return this.remoteGSPartnerID;
	}

	public void setRemoteGSPartnerID(String remoteGSPartnerID) {
		this.remoteGSPartnerID = remoteGSPartnerID;
	}

	public String getDocumentData() {
		return this.documentData;
	}

	public void setDocumentData(String documentData) {
		this.documentData = documentData;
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
