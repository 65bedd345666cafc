package com.evtenia.ga.core.partner.documents;

/**
 * Whether an EDI document definition applies to inbound, outbound or both directions.
 */
public enum DocumentUsageIndicator {
	INBOUND("I"),
	OUTBOUND("O"),
	/**
	 * "B" covers both directions.
	 */
	INBOUND_OUTBOUND("B");

	private String code = null;

	private DocumentUsageIndicator(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the indicator with the given code, or null if none has it
	 */
	public static DocumentUsageIndicator parse(String code) {
		for (DocumentUsageIndicator indicator : values()) {
			// Codes are never null, so a null argument matches nothing and the method returns
			// null.
			if (indicator.code.equals(code)) {
				return indicator;
			}
		}
		return null;
	}
}
