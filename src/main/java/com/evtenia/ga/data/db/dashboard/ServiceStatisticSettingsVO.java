/*
 * Keeps a date-range code and chosen protocol codes for a service-statistics gadget, and converts
 * them to and from a string map. There is no row count here. The range is stored as a raw code
 * string, and protocols are stored as comma-separated text through StringUtilities. A new instance
 * uses the TODAY range code and selects all eight codes in availableProtocols. getProtocolList
 * parses the selection into GlobalIndexProtocol values, and getAvailableProtocolList parses the
 * full set.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStatisticSettingsVO extends GadgetSettingsVO {
	private static final String RANGE_PARAM_KEY = "range";
	private static final String PROTOCOL_PARAM_KEY = "protocols";
	
	private String range = null;
	private String[] protocols = null;
	/**
	 * The fixed set of eight protocol codes that can be chosen, the same set the login gadget
	 * offers.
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

	
	public ServiceStatisticSettingsVO() {
		super();
		
		this.range = DateRangeType.TODAY.getCode();
		// clone() keeps the selection separate from availableProtocols, so setProtocols or
		// loadSettings can replace it safely.
		this.protocols = availableProtocols.clone();		
	}

	@Override
	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(RANGE_PARAM_KEY)) {
			// The code is stored without checking it against DateRangeType.
			this.range = settingMap.get(RANGE_PARAM_KEY);
		}
		
		if (settingMap.containsKey(PROTOCOL_PARAM_KEY)) {
			// The parsed codes replace the whole selection. A missing key keeps the current
			// protocols.
			this.protocols = StringUtilities.csvToStringArray(settingMap.get(PROTOCOL_PARAM_KEY), true);
		}
	}

	@Override
	public Map<String, String> getSettingMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put(RANGE_PARAM_KEY, this.range);
		// Written in the same comma-separated form that loadSettings reads back.
		map.put(PROTOCOL_PARAM_KEY, StringUtilities.stringArrayToCSV(this.protocols));
		
		return map;
	}
	
	public String getRange() {
		return this.range;
	}
	
	public void setRange(String range) {
		this.range = range;
	}
	
	public String[] getProtocols() {
		return protocols;
	}
	
	public void setProtocols(String[] protocols) {
		this.protocols = protocols;
	}
	
	public List<GlobalIndexProtocol> getProtocolList() {
		List<GlobalIndexProtocol> result = new ArrayList<>();
		// A null or empty selection gives an empty list. Otherwise each code is parsed in stored
		// order, eight of them for the default.
		if ((this.protocols!=null) && (this.protocols.length>0)) {
			for (String s : this.protocols) {
				result.add(GlobalIndexProtocol.parse(s));
			}	
		} 
		return result;
	}	
	
	/**
	 * Always built from the full available set and presized to its length, whatever is selected.
	 */
	public List<GlobalIndexProtocol> getAvailableProtocolList() {
		List<GlobalIndexProtocol> result = new ArrayList<GlobalIndexProtocol>(this.availableProtocols.length);
		for (String m : this.availableProtocols) {
			result.add(GlobalIndexProtocol.parse(m));
		}
		return result;
	}	
}
