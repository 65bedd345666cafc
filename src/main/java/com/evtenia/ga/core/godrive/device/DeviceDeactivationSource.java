/*
 * Pairs each deactivation source with a one-letter code; parse maps a code back to its constant.
 */
package com.evtenia.ga.core.godrive.device;

/**
 * Identifies where a device deactivation was requested from
 * 
 */
public enum DeviceDeactivationSource {

	CLIENT("C"),
	ADMIN("A"),
	WEBCLIENT("W");
	
	private String code = null; 
	
	//Private constructor
	private DeviceDeactivationSource(String code) {
		this.code = code; 
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * Exact, case-sensitive match; a null or unknown code such as "c" returns null.
	 */
	public static DeviceDeactivationSource parse(String code) {
		if (code != null) {
			for (DeviceDeactivationSource source : DeviceDeactivationSource.values()) {
				if (code.equals(source.getCode())) {
					return source;
				}
			}
		}
		return null;
	}	
}
