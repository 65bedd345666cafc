/*
 * Wraps an AddonBE for display, mostly passing its properties straight through. Timestamps are
 * formatted with the current settings, and type labels come from the addon message bundle. The
 * superclass receives the current admin language and that bundle's name, and getTypeLabel relies
 * on them through getBundleString.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

/**
 * Wrapper for Addon.
 */
public class AddonUI extends UIWrapperVO {

	private static final long serialVersionUID = -4408204515146462685L;
	private AddonBE addon = null;
	
	/**
	 * Constructor
	 * @param addon The addon
	 */
	public AddonUI(AddonBE addon) {
		super(AdminClientUIUtilities.getCurrentLanguage(), "com.evtenia.ga.ui.admin.addon.AddonMessages");
		this.addon = addon;
	}
	
	public String getName() {
		return addon.getName();
	}
	
	public String getDescription() {
		return addon.getDescription();
	}
	
	public int getId() {
		return addon.getId();
	}
		
	public String getVersion() {
		return addon.getVersion();
	}
	
	public String getCreatedBy() {
		return addon.getCreatedBy();
	}

	public String getModifiedBy() {
		return addon.getModifiedBy();
	}

	public String getCreatedOn() {
		// Uses the settings' timestamp format, not the date format, and looks the settings up on
		// each call.
		return DPASettings.getCurrentSettings().getTimestampFormat().format(addon.getCreatedOn());
	}

	public String getModifiedOn() {
		return DPASettings.getCurrentSettings().getTimestampFormat().format(addon.getModifiedOn());
	}
	
	public boolean isMarketplace() {
		return addon.isMarketplace();
	}
	
	public boolean isEnabled() {
		return addon.isEnabled();
	}
	
	public boolean isUpdateAvailable() {
		// Always false; this wrapper performs no update check of its own.
		return false;
	}
	
	public String getAddonUUID() {
		return addon.getAddonUUID();
	}
	
	public AddonType getType() {
		return addon.getType();
	}
	
	public String getTypeLabel() {
		return getBundleString(addon.getType().getLabelKey());
	}
	
	public AddonBE getAddon() {
		return this.addon;
	}
	
	/**
	 * Check if add-on is an EDI (X12 or EDIFACT) add-on
	 * @return if EDI addon or not
	 */
	public boolean isEdiAddon() {
		switch (addon.getType()) {
			case X12:
			case EDIFACT:
				return true;
			default:
				return false;
		}
	}
	/**
	 * Check if add-on is not an EDI add-on, e.g. for labeling/grouping
	 * @return if project addon or not
	 */
	public boolean isProjectAddon() {
		// The exact complement of isEdiAddon: only X12 and EDIFACT count as non-project types, and
		// every other type counts as a project addon.
		switch (addon.getType()) {
			case X12:
			case EDIFACT:
				return false;
			default:
				return true;
		}
	}

	
}
