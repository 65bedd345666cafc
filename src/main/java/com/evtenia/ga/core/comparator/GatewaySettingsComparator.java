/*
 * Compares the IP filter enabled flag and the IP filter rejection-logging flag of a new and an old
 * gateway settings object. Each is labelled with a key resolved from a bundle named after this
 * class, in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.settings.GatewaySettings;

import java.util.List;
import java.util.ResourceBundle;

public class GatewaySettingsComparator extends GenericComparator {

	
    private GatewaySettings oldSettings = null;
	private GatewaySettings newSettings = null;

	/**
	 * New settings come first and old second; both must be non-null when compare runs.
	 */
	public GatewaySettingsComparator(GatewaySettings newSettings, GatewaySettings oldSettings) {
		super();
		
		this.newSettings = newSettings;
		this.oldSettings = oldSettings;
	}

	@Override
	public List<DifferenceResult> compare() {
		checkField("label.ipfilter", newSettings.isIpFilterEnabled(), oldSettings.isIpFilterEnabled());
		checkField("label.ipfilterLogRejections", newSettings.isIpFilterLogRejections(), oldSettings.isIpFilterLogRejections());
		
		return compareResults;
	}
	
	/**
	 * Returns a bundle string obtained from the resources associated to this
	 * class;
	 * 
	 * @return String
	 */
	@Override
	public String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(
				GatewaySettingsComparator.class.getName(), DPASettings.getCurrentSettings().getSystemLogLocale());

		return bundle.getString(key);
	}

}
