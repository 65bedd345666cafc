/*
 * Link types with the string code that stands for each one; parse maps a code back to its
 * constant.
 */
package com.evtenia.ga.core.links;

public enum LinkType {
	GODRIVE("1");
	private String code = null;
	
	private LinkType(String pCode) {
		this.code = pCode;
	}
	
	public String getCode() {
		return this.code;
	}
	
	/**
	 * Compares codes ignoring case, so "1" gives GODRIVE; a code with no match, including null,
	 * ends in IllegalArgumentException.
	 */
	public static LinkType parse(String pCode) {
		for (LinkType link : LinkType.values()) {
			if (link.getCode().equalsIgnoreCase(pCode)) {
				return link;
			}
		}
		throw new IllegalArgumentException("Invalid Link Type Code: " + pCode);
	}
}
