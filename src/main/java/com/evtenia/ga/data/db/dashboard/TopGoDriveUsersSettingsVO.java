/*
 * Holds only a row count for a top-users gadget and converts it to and from a one-entry string
 * map. The count defaults to 5 and changes only when the map has the "rows" key.
 */
package com.evtenia.ga.data.db.dashboard;

import java.util.HashMap;
import java.util.Map;

public class TopGoDriveUsersSettingsVO extends GadgetSettingsVO {
	private static final String ROWS_PARAM_KEY = "rows";
	
	private int rows = 5;

	
	@Override
	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(ROWS_PARAM_KEY)) {
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value, and
			// nothing here catches it.
			this.rows = Integer.parseInt(settingMap.get(ROWS_PARAM_KEY));
		}		
	}

	@Override
	public Map<String, String> getSettingMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put(ROWS_PARAM_KEY, Integer.toString(this.rows));
		return map;
	}
	
	public int getRows() {
		return rows;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
}
