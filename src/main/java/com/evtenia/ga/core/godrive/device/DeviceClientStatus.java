/*
 * Maps device client states to one-letter codes and back.
 */
package com.evtenia.ga.core.godrive.device;

public enum DeviceClientStatus {
	
	ACTIVATED("A"),
	DEACTIVATED("I"),
	APPROVALREQUIRED("R"),
	PINREQUIRED("P"),
	APPROVALDENIED("D"),
	PENDINGDEACTIVATION("Z"),
	PENDINGAUTHENTICATION("O");
	
	private String code = null;

	DeviceClientStatus(String code) {
		this.code = code;
	}
	
	public String getCode() { return this.code; }
	
	/**
	 * Uses an exact, case-sensitive match and returns null for a null or unknown code rather than
	 * throwing.
	 */
	public static DeviceClientStatus parse(String code) {
		if(code != null) {
			for(DeviceClientStatus type : DeviceClientStatus.values()) {
				if(code.equals(type.getCode())) {
					return type;
				}
			}
		}
		
		return null;
	}

}
