package com.evtenia.ga.core.contact;

/**
 * The kind of a contact person of a component; the code is stored with the contact.
 */
public enum ContactType {
	BUSINESS("B"),
	TECHNICAL("T");

	private String code = null;

	private ContactType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @throws IllegalArgumentException if no type has the code
	 */
	public static ContactType parse(String code) {
		for (ContactType type : values()) {
			// The match is exact and case-sensitive, so "b" or a null code throws.
			if (type.code.equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown contact type: " + code);
	}
}
