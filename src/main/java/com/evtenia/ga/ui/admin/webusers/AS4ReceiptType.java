package com.evtenia.ga.ui.admin.webusers;

public enum AS4ReceiptType {

	NONE("N"),

	ASYNCHRONOUS("A"),

	SYNCHRONOUS("S");

	private String code = null;

	/**
	 * @param code single-letter code of the receipt type
	 */
	private AS4ReceiptType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Looks up the receipt type by its code, ignoring case.
	 * 
	 * @param s code to look up
	 * @return the matching receipt type
	 */
	public static AS4ReceiptType parse(String s) {
		// Matching is case-insensitive, so "a" and "A" both give ASYNCHRONOUS; a null code matches
		// nothing.
		for (AS4ReceiptType rm : values())
			if (rm.getCode()
					.equalsIgnoreCase(s))
				return rm;
		// Any code other than N, A or S, including null, ends here rather than returning a
		// default.
		throw new IllegalArgumentException("Invalid Reply Mode status code: " + s);
	}
}
