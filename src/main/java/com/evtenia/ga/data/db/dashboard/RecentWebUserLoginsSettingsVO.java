/*
 * Keeps a row count, chosen severity codes and chosen protocol codes for a web-user login gadget,
 * and converts them to and from a string map. The arrays are stored as comma-separated text
 * through StringUtilities. getSeverityList and getProtocolList parse the stored codes into enum
 * values. A new instance has 5 rows, all three severities and every protocol in
 * availableProtocols.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentWebUserLoginsSettingsVO extends GadgetSettingsVO {
	private static final String ROWS_PARAM_KEY = "rows";
	private static final String SEVERITY_PARAM_KEY = "severities";
	private static final String PROTOCOL_PARAM_KEY = "protocols";
	
	private int rows = 0;
	/**
	 * FAILED, SUCCESS and WARNING are all selected by default.
	 */
	private String[] severities = new String[] { GlobalIndexSeverity.FAILED.getCode(), GlobalIndexSeverity.SUCCESS.getCode(), GlobalIndexSeverity.WARNING.getCode()};
	private String[] protocols = null;
	/**
	 * The fixed set of eight protocol codes that can be chosen, starting with HTTPS.
	 */
	private final String[] availableProtocols = new String[] {
			GlobalIndexProtocol.HTTPS.getCode(),
			GlobalIndexProtocol.FTP.getCode(), 
			GlobalIndexProtocol.FTPS.getCode(), 
			GlobalIndexProtocol.SFTP.getCode(),
			GlobalIndexProtocol.AS2.getCode(),
			GlobalIndexProtocol.AS4.getCode(),
			GlobalIndexProtocol.GOFAST.getCode(),
			GlobalIndexProtocol.PESIT.getCode()};


	
	public RecentWebUserLoginsSettingsVO() {
		super();
		this.rows = 5;
		// clone() gives protocols its own array, so later changes to the selection leave
		// availableProtocols as it is.
		this.protocols = availableProtocols.clone();
	}
	
	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(ROWS_PARAM_KEY)) {
			// A non-numeric value throws NumberFormatException before the severity and protocol
			// keys are read.
			this.rows = Integer.parseInt(settingMap.get(ROWS_PARAM_KEY));
		}
		
		if (settingMap.containsKey(SEVERITY_PARAM_KEY)) {
			// Replaces the whole severity selection. A missing key keeps the current one.
			this.severities = StringUtilities.csvToStringArray(settingMap.get(SEVERITY_PARAM_KEY), true);
		}
		
		if (settingMap.containsKey(PROTOCOL_PARAM_KEY)) {
			// Replaces the whole protocol selection in the same way.
			this.protocols = StringUtilities.csvToStringArray(settingMap.get(PROTOCOL_PARAM_KEY), true);
		}
	}
	
	public Map<String, String> getSettingMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put(ROWS_PARAM_KEY, Integer.toString(this.rows));
		map.put(SEVERITY_PARAM_KEY,StringUtilities.stringArrayToCSV(this.severities));
		// Uses the same comma-separated form that loadSettings parses back.
		map.put(PROTOCOL_PARAM_KEY, StringUtilities.stringArrayToCSV(this.protocols));
		return map;
	}
	
	public int getRows() {
		return rows;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	public String[] getSeverities() {
		return severities;
	}
	
	public List<GlobalIndexSeverity> getSeverityList() {
		List<GlobalIndexSeverity> result = new ArrayList<>();
		// A null or empty array gives an empty list. Otherwise the codes are parsed in stored
		// order.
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
	
	public String[] getProtocols() {
		// Returns the stored array itself, not a copy.
		return protocols;
	}
	
	public List<GlobalIndexProtocol> getProtocolList() {
		List<GlobalIndexProtocol> result = new ArrayList<>();
		// Same pattern with GlobalIndexProtocol.parse. The default selection yields eight entries.
		if ((this.protocols!=null) && (this.protocols.length>0)) {
			for (String s : this.protocols) {
				result.add(GlobalIndexProtocol.parse(s));
			}	
		} 
		return result;
	}	
	
	public void setProtocols(String[] protocols) {
		this.protocols = protocols;
	}
	
	/**
	 * Built from all eight available codes, not from the current selection, and presized to that
	 * count.
	 */
	public List<GlobalIndexProtocol> getAvailableProtocolsList() {
		List<GlobalIndexProtocol> result = new ArrayList<GlobalIndexProtocol>(this.availableProtocols.length);
		for (String m : this.availableProtocols) {
			result.add(GlobalIndexProtocol.parse(m));
		}
		return result;
	}	
}
