/*
 * Listener-level SSH authentication choices, each tied to a text code that parse matches.
 */
package com.evtenia.dpa.gsftp;

public enum AllowedAuthTypeEnum {
	PASSWORD("password"),
	PUBLIC_KEY("publicKey"),
	EITHER("either");
	
	private String code = null;
	
	private AllowedAuthTypeEnum(String code) {
		this.code=code;
	}
	
	public String getCode() {
		return code;
	}

	/**
	 * Returns the constant whose code equals s ignoring case, so "PUBLICKEY" gives PUBLIC_KEY;
	 * null or unknown input throws IllegalArgumentException.
	 */
	public static AllowedAuthTypeEnum parse (String s) {
		for(AllowedAuthTypeEnum aate : values()) {
			if (aate.getCode().equalsIgnoreCase(s)) {
				return aate;
			}
		}
		throw new IllegalArgumentException("Invalid AllowedAuthTypeEnum: " + s);
	}
}
