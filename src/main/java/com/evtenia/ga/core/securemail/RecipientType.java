/*
 * Maps the three recipient kinds to one-letter codes and parses those codes back.
 */
package com.evtenia.ga.core.securemail;

public enum RecipientType {
	TO("T"), CC("C"), BCC("B");

	private String code = null;
	
	RecipientType(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * Matching ignores case, so "c" gives CC, and null or an unmatched code throws
	 * IllegalArgumentException.
	 */
	public static RecipientType parse(String recipientType) {

		for (RecipientType value : RecipientType.values()) {
			if (value.getCode().equalsIgnoreCase(recipientType))
				return value;
		}
		
		throw new IllegalArgumentException("Invalid RecipientType Enum: " + recipientType);
	}
}
