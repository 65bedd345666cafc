/*
 * Stores the file transfer summary gadget's date range, its "by" grouping and its selected module
 * codes, and converts them to and from a flat string map. The constructor sets the defaults:
 * today's range, hourly grouping, and a copy of every module code in the available list.
 * loadSettings replaces only the keys that are present in the map. getSettingMap writes all three
 * keys, with the modules joined as CSV. getModuleList and getAvailableModulesList turn the stored
 * codes back into GlobalIndexModule values through parse.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileTransferSummarySettingsVO extends GadgetSettingsVO {

	private static final String RANGE_PARAM = "range";
	private static final String MODULE_PARAM_KEY = "modules";
	private static final String BY_PARAM = "by";
	private String by = null;
	private String[] modules = null;
	/**
	 * Fixed list of 13 module codes that serves as both the default selection and the full set
	 * offered by getAvailableModulesList.
	 */
	private final String[] availableModules = {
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
			GlobalIndexModule.PESIT.getCode()
	};
	private String range = null;

	public FileTransferSummarySettingsVO() {
		this.range = DateRangeType.TODAY.getCode();
		this.by = JobBarChartByType.HOUR.getCode();
		
		// Cloned so the selection does not share the array with availableModules; without it,
		// writing into the array returned by getModules would also change the available list.
		this.modules = this.availableModules.clone();
	}

	/**
	 * A key missing from the map keeps the current value, so loading an empty map leaves every
	 * default in place.
	 */
	public void loadSettings(final Map<String, String> settingMap) {
		if (settingMap.containsKey(RANGE_PARAM)) {
			this.range = settingMap.get(RANGE_PARAM);
		}

		if (settingMap.containsKey(MODULE_PARAM_KEY)) {
			this.modules = StringUtilities.csvToStringArray(settingMap
					.get(MODULE_PARAM_KEY), true);
		}
		
		if (settingMap.containsKey(BY_PARAM)) {
			this.by = settingMap.get(BY_PARAM);
		}
	}

	public Map<String, String> getSettingMap() {
		final Map<String, String> rc = new HashMap<String, String>(1);
		rc.put(RANGE_PARAM, this.range);
		rc.put(MODULE_PARAM_KEY, StringUtilities.stringArrayToCSV(this.modules));
		rc.put(BY_PARAM, this.by);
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

	public String[] getModules() {
		return this.modules;
	}

	public void setModules(String[] modules) {
		this.modules = modules;
	}

	public List<GlobalIndexModule> getModuleList() {
		final List<GlobalIndexModule> list = new ArrayList<GlobalIndexModule>();
		// A null or zero-length selection gives an empty list rather than an exception.
		if (this.modules != null && this.modules.length > 0) {
			for (String moduleStr : this.modules) {
				list.add(GlobalIndexModule.parse(moduleStr));
			}
		}

		return list;
	}
	
	public List<GlobalIndexModule> getAvailableModulesList() {
		final List<GlobalIndexModule> list = new ArrayList<GlobalIndexModule>(this.availableModules.length);
		for (String moduleStr : this.availableModules) {
			list.add(GlobalIndexModule.parse(moduleStr));
		}

		return list;		
	}
}
