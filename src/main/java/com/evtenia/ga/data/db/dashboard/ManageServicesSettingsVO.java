/*
 * Keeps the manage-services gadget's service selection as one int encoded by ServicePermission
 * from a list of numeric strings, and stores it in the map as a decimal string.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageServicesSettingsVO extends GadgetSettingsVO {

	private static final String SERVICES_PARAM_KEY = "services";
	private int services = 0;

	public ManageServicesSettingsVO() {
		// Default services to show:
		final List<String> serviceList = new ArrayList<String>(7);
		// The default entries are the powers of two 1, 2, 4, 8, 32, 64 and 512, passed as strings
		// for encode.
		serviceList.add(String.valueOf(1));
		serviceList.add(String.valueOf(2));
		serviceList.add(String.valueOf(4));
		serviceList.add(String.valueOf(8));
		serviceList.add(String.valueOf(32));
		serviceList.add(String.valueOf(64));
		serviceList.add(String.valueOf(512));
		this.services = ServicePermission.encode(serviceList);
	}

	public void loadSettings(final Map<String, String> settingMap) {
		if (settingMap.containsKey(SERVICES_PARAM_KEY)) {
			// Integer.parseInt throws NumberFormatException for a null or non-numeric stored
			// value, which stops the load.
			this.services = Integer.parseInt(settingMap
					.get(SERVICES_PARAM_KEY));
		}
	}

	public Map<String, String> getSettingMap() {
		final Map<String, String> rc = new HashMap<String, String>(1);
		rc.put(SERVICES_PARAM_KEY, Integer.toString(this.services));
		return rc;
	}

	public int getServices() {
		return this.services;
	}

	public void setServices(int services) {
		this.services = services;
	}
}
