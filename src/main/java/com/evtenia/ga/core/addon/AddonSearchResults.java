package com.evtenia.ga.core.addon;

import com.evtenia.ga.core.common.SearchResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results holding the found addons
 *
 */
public class AddonSearchResults extends SearchResults {
	private List<AddonBE> addons = null;

	public AddonSearchResults() {
		// Starts as an empty list so callers get no null before setAddons is called.
		addons = new ArrayList<AddonBE>(0);
	}

	/**
	 * @return the addons
	 */
	public List<AddonBE> getAddons() {
		return addons;
	}

	/**
	 * @param addons the addons to set
	 */
	public void setAddons(List<AddonBE> addons) {
		this.addons = addons;
	}
}
