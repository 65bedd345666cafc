package com.evtenia.ga.core.addon;

import com.evtenia.ga.projects.addons.Addon;
import com.evtenia.ga.projects.addons.AddonType;

import java.util.Locale;

/**
 * This is the {@link Addon} class for the {@link AddonCache}
 * It has the additional version property along with a compareTo method
 * to sort in alphabetical order
 *
 *
 */
public class CachedAddon extends Addon implements Comparable<CachedAddon> {

	private String version = null;

	public CachedAddon() {
	}

	/**
	 * Clears the cached actions and input variables, so they are rebuilt from the new addon data.
	 */
	public void refresh(String name, byte[] addonData, String version, String description) {
		this.name = name;
		this.addonData = addonData;
		this.version = version;
		this.description = description;

		//Refresh actions if needed
		actions = null;
		//Refresh Input variables
		inputVariables = null;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public int compareTo(CachedAddon otherAddon) {
		// Sorts by name ignoring case; a null name on either side throws.
		return this.name.compareToIgnoreCase(otherAddon.getName());
	}

	/**
	 * X12 and EDIFACT add ons are never reported as licensed here.
	 */
	@Override
	public boolean isLicensed(Locale locale) {
		// These types are never licensed by this check, whatever the parent class would report.
		if (this.type == AddonType.X12 || this.type == AddonType.EDIFACT)
			return false;
		else
			return super.isLicensed(locale);
	}
}
