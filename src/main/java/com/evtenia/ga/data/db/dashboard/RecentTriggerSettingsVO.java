/*
 * Keeps a row count and an array of status codes for a trigger gadget and converts them to and
 * from a string map. The status array is stored as comma-separated text through StringUtilities,
 * so loadSettings can read back what getSettingMap writes. A new instance has 5 rows and the
 * statuses "S", "F" and "A".
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;

import java.util.HashMap;
import java.util.Map;

public class RecentTriggerSettingsVO extends GadgetSettingsVO {
	private static final String ROWS_PARAM_KEY = "rows";
	private static final String STATUS_PARAM_KEY = "status";
	
	
	private int rows = 0;
	private String[] status = new String[] { "S", "F", "A"};
	
	
	public RecentTriggerSettingsVO() {
		super();
		// Replaces the field's initial 0, so a new instance reports 5 rows.
		this.rows = 5;
	}	
	
	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(ROWS_PARAM_KEY)) {
			// A non-numeric value throws NumberFormatException before the status key is read.
			this.rows = Integer.parseInt(settingMap.get(ROWS_PARAM_KEY));
		}
		
		if (settingMap.containsKey(STATUS_PARAM_KEY)) {
			// Replaces the default status array as a whole. If the key is missing, the current
			// statuses stay.
			this.status = StringUtilities.csvToStringArray(settingMap.get(STATUS_PARAM_KEY),true);
		}		
	}
	
	public Map<String, String> getSettingMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put(ROWS_PARAM_KEY, Integer.toString(this.rows));
		map.put(STATUS_PARAM_KEY,StringUtilities.stringArrayToCSV(this.status));
		return map;
	}


	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public String[] getStatus() {
		return status;
	}

	public void setStatus(String[] status) {
		this.status = status;
	}
}
