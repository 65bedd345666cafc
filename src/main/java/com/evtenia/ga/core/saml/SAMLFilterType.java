/*
 * Tags a creation filter as matching the parsed username ("U") or an attribute ("A"). parse maps a
 * code back ignoring case, so "u" gives PARSED_USERNAME, and it throws IllegalArgumentException
 * for any other code.
 */
package com.evtenia.ga.core.saml;

public enum SAMLFilterType {
	
	PARSED_USERNAME("U"),
	ATTRIBUTE("A");
	
	private String code = null;
	
	private SAMLFilterType(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public static SAMLFilterType parse(String code) {
		
		for(SAMLFilterType type : SAMLFilterType.values()) {
			if (type.code.equalsIgnoreCase(code)) {
				return type;
			}
		}
		
		throw new IllegalArgumentException("Invalid Filter Type: " + code);
	}
}
