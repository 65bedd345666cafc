/*
 * Keeps a row count, the chosen module codes and the chosen severity codes for a file-activity
 * gadget, and converts them to and from a string map. Module and severity arrays are stored as
 * comma-separated text through StringUtilities. The list getters parse the stored codes into
 * GlobalIndexModule and GlobalIndexSeverity values. A new instance selects every module in
 * availableModules and all three severities, with 5 rows.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentFileActivitySettingsVO extends GadgetSettingsVO {
	private static final String ROWS_PARAM_KEY = "rows";
	private static final String MODULE_PARAM_KEY = "modules";
	private static final String SEVERITY_PARAM_KEY = "severities";
	
	private int rows = 0;
	private String[] modules = null;
	/**
	 * The fixed set of 13 module codes that can be chosen. The final modifier only fixes the
	 * reference, but nothing here writes into the array.
	 */
	private final String[] availableModules = new String[] {
			GlobalIndexModule.AS2.getCode(),
			GlobalIndexModule.AS4.getCode(),
			GlobalIndexModule.FTP.getCode(),
			GlobalIndexModule.FTPS.getCode(),
			GlobalIndexModule.GODRIVE.getCode(),
			GlobalIndexModule.GOFAST.getCode(),			
			GlobalIndexModule.PROJECTS.getCode(),
			GlobalIndexModule.SECUREFOLDERS.getCode(),
			GlobalIndexModule.SECUREFORMS.getCode(),
			GlobalIndexModule.SECUREMAIL.getCode(),
			GlobalIndexModule.SFTP.getCode(),
			GlobalIndexModule.TRIGGERS.getCode(),
			GlobalIndexModule.PESIT.getCode()};
	/**
	 * By default the FAILED, SUCCESS and WARNING severity codes are all selected.
	 */
	private String[] severities = new String[] { GlobalIndexSeverity.FAILED.getCode(), GlobalIndexSeverity.SUCCESS.getCode(), GlobalIndexSeverity.WARNING.getCode()};
	
	public RecentFileActivitySettingsVO() {
		super();		
		this.rows = 5;
		// clone() gives modules its own array, so setModules or loadSettings can replace the
		// selection without touching availableModules.
		this.modules = availableModules.clone();
	}
	
	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(ROWS_PARAM_KEY)) {
			// A non-numeric rows value throws NumberFormatException before the modules and
			// severities keys are read.
			this.rows = Integer.parseInt(settingMap.get(ROWS_PARAM_KEY));
		}

		if (settingMap.containsKey(MODULE_PARAM_KEY)) {
			// The parsed array replaces the whole selection. A missing key keeps whatever
			// selection is already set.
			this.modules = StringUtilities.csvToStringArray(settingMap.get(MODULE_PARAM_KEY),true);
		}
		
		if (settingMap.containsKey(SEVERITY_PARAM_KEY)) {
			this.severities = StringUtilities.csvToStringArray(settingMap.get(SEVERITY_PARAM_KEY),true);
		}
	}
	
	public Map<String, String> getSettingMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put(ROWS_PARAM_KEY, Integer.toString(this.rows));
		// Written in the same comma-separated form that loadSettings parses, so a saved map can be
		// loaded again.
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
		// Returns the array itself, not a copy, so a caller that writes into it changes this
		// object's selection.
		return modules;
	}
	
	public List<GlobalIndexModule> getModuleList() {
		List<GlobalIndexModule> result = new ArrayList<>();
		// A null or empty selection gives an empty list. Otherwise each code is passed to
		// GlobalIndexModule.parse in array order, so the default selection yields 13 entries.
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
		// Works like getModuleList, in stored order. The default selection yields three entries.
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
	 * Built from availableModules regardless of the current selection. The list is presized to
	 * exactly the number of available codes.
	 */
	public List<GlobalIndexModule> getAvailableModuleList() {
		List<GlobalIndexModule> result = new ArrayList<GlobalIndexModule>(this.availableModules.length);
		for (String m : this.availableModules) {
			result.add(GlobalIndexModule.parse(m));
		}
		return result;
	}
}
