/*
 * Keeps a gadget's row count and date-range code and converts them to and from a string map. The
 * constructor sets the range to the LAST_7_DAYS code. loadSettings replaces only the values whose
 * keys are present in the map. getSettingMap writes both values back, with the row count as a
 * decimal string.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.ga.core.definitions.DateRangeType;

import java.util.HashMap;
import java.util.Map;

public class RecentBlackListedIPDetailSettingsVO extends GadgetSettingsVO {
	private static final String ROWS_PARAM_KEY = "rows";
	private static final String RANGE_PARAM_KEY = "range";
	
	
	/**
	 * Starts at 5 rows until loadSettings or setRows changes it.
	 */
	private int rows = 5;
	private String range = null;
	
	
	public RecentBlackListedIPDetailSettingsVO() {
		super();
		range = DateRangeType.LAST_7_DAYS.getCode();
	}	
	
	@Override
	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(ROWS_PARAM_KEY)) {
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value, and
			// nothing here catches it, so the range key below is then never read.
			this.rows = Integer.parseInt(settingMap.get(ROWS_PARAM_KEY));
		}
		
		if (settingMap.containsKey(RANGE_PARAM_KEY)) {
			// The range code is stored as given, without checking it against DateRangeType.
			this.range = settingMap.get(RANGE_PARAM_KEY);
		}
	}

	@Override
	public Map<String, String> getSettingMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put(ROWS_PARAM_KEY, Integer.toString(this.rows));
		map.put(RANGE_PARAM_KEY, this.range);
		return map;
	}
	
	public int getRows() {
		return rows;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	public String getRange() {
		return this.range;
	}
	
	public void setRange(String range) {
		this.range = range;
	}
			
}
