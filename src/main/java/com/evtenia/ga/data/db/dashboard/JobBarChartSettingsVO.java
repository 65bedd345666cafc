/*
 * Holds the job bar chart's date range, "by" grouping and status filter, and converts them to and
 * from a string map. The defaults are today, hourly, and statuses S, F and C; the statuses are
 * stored as CSV.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

import java.util.HashMap;
import java.util.Map;

public class JobBarChartSettingsVO extends GadgetSettingsVO {

	private static final String RANGE_PARAM = "range";
	private static final String BY_PARAM = "by";
	private static final String STATUS_PARAM = "status";
	private String by = null;
	private String range = null;
	/**
	 * Default status filter, replaced as a whole when a status key is loaded.
	 */
	private String[] status = new String[] { "S", "F", "C" };

	public JobBarChartSettingsVO() {
		this.range = DateRangeType.TODAY.getCode();
		this.by = JobBarChartByType.HOUR.getCode();
	}

	/**
	 * Keys absent from the map keep their current values, so an empty map changes nothing.
	 */
	public void loadSettings(final Map<String, String> settingMap) {
		if (settingMap.containsKey(RANGE_PARAM)) {
			this.range = settingMap.get(RANGE_PARAM);
		}

		if (settingMap.containsKey(BY_PARAM)) {
			this.by = settingMap.get(BY_PARAM);
		}
		
		if (settingMap.containsKey(STATUS_PARAM)) {
			this.status = StringUtilities.csvToStringArray(settingMap
				.get(STATUS_PARAM), true);
		}		
	}

	public Map<String, String> getSettingMap() {
		final Map<String, String> rc = new HashMap<String, String>(1);
		rc.put(RANGE_PARAM, this.range);
		rc.put(BY_PARAM, this.by);
		rc.put(STATUS_PARAM, StringUtilities.stringArrayToCSV(this.status));
		return rc;
	}

	public String getBy() {
		return this.by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getRange() {
		return this.range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	/**
	 * Returns the internal array itself, so a caller changing its elements changes the stored
	 * settings.
	 */
	public String[] getStatus() {
		return status;
	}

	public void setStatus(String[] status) {
		this.status = status;
	}
}
