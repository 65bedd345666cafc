/*
 * Wraps an AddonVO and exposes its fields through getters and setters that read and write the
 * wrapped object directly, keeping no state of its own. The add-on type is the one converted
 * field: it is stored as a code and turned into an AddonType on each read.
 */
package com.evtenia.ga.core.addon;

import com.evtenia.ga.data.db.addon.AddonVO;
import com.evtenia.ga.projects.addons.AddonType;

import java.sql.Timestamp;

public class AddonBE {

	/**
	 * Every accessor dereferences this field, so an AddonBE built with a null AddonVO throws
	 * NullPointerException on first use.
	 */
	private AddonVO addon = null;
	
	/**
	 * The given object is stored, not copied, so changes made through this wrapper and through the
	 * caller's reference are seen by both.
	 */
	public AddonBE(AddonVO vo) {
		this.addon = vo;
	}
	
	public AddonBE() {
		this.addon = new AddonVO();
	}
	
	public String getName() {
		return this.addon.getName();
	}
	
	public void setName(final String name) {
		this.addon.setName(name);
	}
	
	public String getDescription() {
		return this.addon.getDescription();
	}
	
	public void setDescription(final String description) {
		this.addon.setDescription(description);
	}
	
	public boolean isMarketplace() {
		return this.addon.isMarketplace();
	}
	
	public void setMarketplace(boolean marketplace) {
		this.addon.setMarketplace(marketplace);
	}
	
	public String getCreatedBy() {
		return this.addon.getCreatedBy();
	}
	
	public void setCreatedBy(final String createdby) {
		this.addon.setCreatedBy(createdby);
	}
	
	public Timestamp getCreatedOn() {
		return this.addon.getCreatedOn();
	}
	
	public void setCreatedOn(final Timestamp value) {
		this.addon.setCreatedOn(value);
	}
	
	public String getModifiedBy() {
		return this.addon.getModifiedBy();
	}
	
	public void setModifiedBy(final String modified) {
		this.addon.setModifiedBy(modified);
	}
	
	public Timestamp getModifiedOn() {
		return this.addon.getModifiedOn();
	}
	
	public void setModifiedOn(final Timestamp value) {
		this.addon.setModifiedOn(value);
	}
	
	public boolean isEnabled() {
		return this.addon.isEnabled();
	}
	
	public void setEnabled(boolean enabled) {
		this.addon.setEnabled(enabled);
	}
	
	public String getVersion() {
		return this.addon.getVersion();
	}
	
	public void setVersion(final String value) {
		this.addon.setVersion(value);
	}
	
	public String getAddonUUID() {
		return this.addon.getAddonUUID();
	}
	
	public void setAddonUUID(final String value) {
		this.addon.setAddonUUID(value);
	}
	
	public String getAuthorId() {
		return this.addon.getAuthorId();
	}
	
	public void setAuthorId(final String value) {
		this.addon.setAuthorId(value);
	}
	
	/**
	 * Parses the stored type code on every call, so the result for unknown or missing codes
	 * depends on AddonType.parse.
	 */
	public AddonType getType() {
		return AddonType.parse(this.addon.getAddonTypeCode());
	}
	
	/**
	 * Stores only type.getCode(), so passing null throws NullPointerException.
	 */
	public void setAddonType(AddonType type) {
		this.addon.setAddonTypeCode(type.getCode());
	}
	
	/**
	 * Protected, so classes in this package and subclasses can reach the wrapped AddonVO itself.
	 */
	protected AddonVO getAddon() {
		return this.addon;
	}

	public int getId() {
		return this.addon.getId();
	}
	
	public void setId(final int value) {
		this.addon.setId(value);
	}
}
