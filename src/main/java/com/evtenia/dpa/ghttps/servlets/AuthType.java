/*
 * Maps one-letter codes to authentication modes; parse matches a code case-insensitively and
 * throws IllegalArgumentException for unknown or null codes.
 */
package com.evtenia.dpa.ghttps.servlets;

public enum AuthType {
	PASSWORD("P"),
	CERTIFICATE("C"),
	BOTH("B"),
	EITHER("E");
	
	private String code=null;
	private AuthType(String code) {
		this.code=code;
	}

	public String getCode() {
		return code;
	}
	
	public static AuthType parse(String code) {
		for(AuthType item:AuthType.values())
			if(item.getCode().equalsIgnoreCase(code))
				return item;
		throw new IllegalArgumentException("Invalid AuthType Code: "+code);
	}
}
