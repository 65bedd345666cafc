/*
 * Keeps a row count, the chosen module codes and the chosen severity codes for a web-user activity
 * gadget, and converts them to and from a string map. Arrays are stored as comma-separated text
 * through StringUtilities. The list getters turn codes into GlobalIndexModule and
 * GlobalIndexSeverity values. A new instance selects all ten codes of availableModules and all
 * three severities, with 5 rows.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentWebUserActivitySettingsVO extends GadgetSettingsVO {
	private static final String ROWS_PARAM_KEY = "rows";
	private static final String MODULE_PARAM_KEY = "modules";
	private static final String SEVERITY_PARAM_KEY = "severities";
	
	private int rows = 0;
	/**
	 * The fixed set of ten module codes offered here. It is a subset of the file-activity gadget's
	 * list, without the projects, secure-forms and triggers codes.
	 */
	private final String[] availableModules = new String[] {
			GlobalIndexModule.AS2.getCode(),
			GlobalIndexModule.AS4.getCode(),
			GlobalIndexModule.FTP.getCode(),
			GlobalIndexModule.FTPS.getCode(),
			GlobalIndexModule.GODRIVE.getCode(),
			GlobalIndexModule.GOFAST.getCode(),
			GlobalIndexModule.SECUREFOLDERS.getCode(),
			GlobalIndexModule.SECUREMAIL.getCode(),
			GlobalIndexModule.SFTP.getCode(),
			GlobalIndexModule.PESIT.getCode()};
	private String[] modules = null;
	/**
	 * The FAILED, SUCCESS and WARNING codes are all selected by default.
	 */
	private String[] severities = new String[] { GlobalIndexSeverity.FAILED.getCode(), GlobalIndexSeverity.SUCCESS.getCode(), GlobalIndexSeverity.WARNING.getCode()};
	
	
	public RecentWebUserActivitySettingsVO() {
		super();		
		this.rows = 5;
		// Field initializers run before the constructor body, so availableModules is already
		// filled here. clone() keeps the selection separate from that list.
		this.modules = availableModules.clone();
	}
	
	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(ROWS_PARAM_KEY)) {
			// A non-numeric value throws NumberFormatException and leaves the module and severity
			// keys unread.
			this.rows = Integer.parseInt(settingMap.get(ROWS_PARAM_KEY));
		}

		if (settingMap.containsKey(MODULE_PARAM_KEY)) {
			// The parsed codes replace the whole selection. A missing key leaves the current
			// selection in place.
			this.modules = StringUtilities.csvToStringArray(settingMap.get(MODULE_PARAM_KEY), true);
		}
		
		if (settingMap.containsKey(SEVERITY_PARAM_KEY)) {
			this.severities = StringUtilities.csvToStringArray(settingMap.get(SEVERITY_PARAM_KEY), true);
		}
	}
	
	public Map<String, String> getSettingMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put(ROWS_PARAM_KEY, Integer.toString(this.rows));
		// Written in the comma-separated form that loadSettings reads, so the map round-trips.
		map.put(MODULE_PARAM_KEY, StringUtilities.stringArrayToCSV(this.modules));
		map.put(SEVERITY_PARAM_KEY,StringUtilities.stringArrayToCSV(this.severities));
		return map;
	}
	
	public int getRows() {
		return rows;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	public String[] getModules() {
		// The array is returned directly, so a change a caller makes to it shows up in this
		// object.
		return modules;
	}
	
	public List<GlobalIndexModule> getModuleList() {
		List<GlobalIndexModule> result = new ArrayList<>();
		// A null or empty selection gives an empty list. Otherwise each code is parsed with
		// GlobalIndexModule.parse in stored order, giving ten entries for the default selection.
		if ((this.modules!=null) && (this.modules.length>0)) {
			for (String m : this.modules) {
				result.add(GlobalIndexModule.parse(m));
			}	
		} 
		return result;
	}
	
	public void setModules(String[] modules) {
		this.modules = modules;
	}
	
	public String[] getSeverities() {
		return severities;
	}
	
	public List<GlobalIndexSeverity> getSeverityList() {
		List<GlobalIndexSeverity> result = new ArrayList<>();
		// Same pattern as getModuleList, with GlobalIndexSeverity.parse. The default gives three
		// entries.
		if ((this.severities!=null) && (this.severities.length>0)) {
			for (String s : this.severities) {
				result.add(GlobalIndexSeverity.parse(s));
			}	
		} 
		return result;
	}	
	
	public void setSeverities(String[] severities) {
		this.severities = severities;
	}
	
	/**
	 * Lists every offered module, whatever is selected, presized to exactly the ten available
	 * codes.
	 */
	public List<GlobalIndexModule> getAvailableModulesList() {
		List<GlobalIndexModule> result = new ArrayList<GlobalIndexModule>(this.availableModules.length);
		for (String m : this.availableModules) {
			result.add(GlobalIndexModule.parse(m));
		}
		return result;
	}
}
