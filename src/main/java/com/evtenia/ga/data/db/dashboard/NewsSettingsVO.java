/*
 * Holds how many news items the gadget shows, defaulting to 3, and stores it under "pageSize" as a
 * decimal string.
 */
package com.evtenia.ga.data.db.dashboard;

import java.util.HashMap;
import java.util.Map;

public class NewsSettingsVO extends GadgetSettingsVO {

	private static final String PAGE_SIZE_PARAM_KEY = "pageSize";
	private int pageSize = 0;

	public NewsSettingsVO() {
		// Default to show 3 items.
		this.pageSize = 3;
	}

	public void loadSettings(final Map<String, String> settingMap) {
		if (settingMap.containsKey(PAGE_SIZE_PARAM_KEY)) {
			// A null or non-numeric stored value makes Integer.parseInt throw
			// NumberFormatException.
			this.pageSize = Integer
					.parseInt(settingMap.get(PAGE_SIZE_PARAM_KEY));
		}
	}

	public Map<String, String> getSettingMap() {
		final Map<String, String> rc = new HashMap<String, String>(1);
		rc.put(PAGE_SIZE_PARAM_KEY, Integer.toString(this.pageSize));
		return rc;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
