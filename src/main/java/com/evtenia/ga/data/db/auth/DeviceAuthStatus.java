/*
 * Maps device registration and reverification states to one-letter codes for storage; parse
 * reverses the mapping case-insensitively, so "c" yields REGISTRATION_COMPLETE, and throws
 * IllegalArgumentException for an unknown or null code.
 */
package com.evtenia.ga.data.db.auth;

public enum DeviceAuthStatus {
    INIT_REGISTRATION("I"),
    AUTH_USER_TO_DEVICE("A"),
    REGISTRATION_COMPLETE("C"),    
    FORCE_REVERIFY("F"),    
    INIT_REVERIFY("R"),
    AUTH_REVERIFY("V");
	
	private DeviceAuthStatus(String code) {
		this.code= code;
	}
	public String getCode() {
		return code;
	}
	public static DeviceAuthStatus parse(String code) {
		for(DeviceAuthStatus das : DeviceAuthStatus.values()) {
			if(das.getCode().equalsIgnoreCase(code)) {
				return das;
			}
		}
		throw new IllegalArgumentException("Unsupported device auth status: " + code);
	}
	
	private String code= null;
};
