/*
 * Compares the IP filter enabled flag and the filter type between two settings maps, showing the
 * type as a localized black list or white list name.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class IPFilterSettingsComparator extends AbstractSettingsComparator {

	public IPFilterSettingsComparator(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale) {
		super(oldSettings, newSettings, locale);
	}
	
	@Override
	public List<DifferenceResult> compare() {
		// The enabled flag goes through the inherited compare(key) unchanged.
		compare("ipFilter.enabled");
		
		String oldValue = oldSettings.get("ipFilter.type");
		String newValue = newSettings.get("ipFilter.type");
		String oldValueString = null;
		String newValueString = null;
		// A type of "D", in any case, reads as a black list. Any other value reads as a white
		// list.
		if (oldValue.equalsIgnoreCase("D")) {
			oldValueString = getBundleString("comparator.ipFilterType.blackList");
		}
		else {
			oldValueString = getBundleString("comparator.ipFilterType.whiteList");
		}
		if (newValue.equalsIgnoreCase("D")) {
			newValueString = getBundleString("comparator.ipFilterType.blackList");
		}
		else {
			newValueString = getBundleString("comparator.ipFilterType.whiteList");
		}
		// This row is given the property key ipFilter.type itself, not a label. key.
		checkField("ipFilter.type", newValueString, oldValueString);
		
		return compareResults;
	}

	@Override
	public String getBundleString(String name) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.IPFilterSettingsComparator", locale).getString(name);
	}
}
