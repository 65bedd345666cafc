/*
 * Holds the job statistics gadget's date range, defaulting to today, and stores it under the
 * single map key "range".
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.ga.core.definitions.DateRangeType;

import java.util.HashMap;
import java.util.Map;

public class JobStatsSettingsVO extends GadgetSettingsVO {

	private static final String RANGE_PARAM = "range";
	private String range = null;

	public JobStatsSettingsVO() {
		this.range = DateRangeType.TODAY.getCode();
	}

	/**
	 * Without a "range" key the current value is kept.
	 */
	public void loadSettings(final Map<String, String> settingMap) {
		if (settingMap.containsKey(RANGE_PARAM)) {
			this.range = settingMap.get(RANGE_PARAM);
		}
	}

	public Map<String, String> getSettingMap() {
		final Map<String, String> rc = new HashMap<String, String>(1);
		rc.put(RANGE_PARAM, this.range);
		return rc;
	}

	public String getRange() {
		return this.range;
	}

	public void setRange(String range) {
		this.range = range;
	}
}
