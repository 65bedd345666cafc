package com.evtenia.ga.core.partner.documents;

/**
 * The usage indicator of an interchange (X12 ISA15): production, test or information data.
 */
public enum ProdTestIndicator {
	PRODUCTION("P"),
	TEST("T"),
	INFORMATION("I");

	private String code = null;

	private ProdTestIndicator(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Only PRODUCTION counts; TEST and INFORMATION are both non-production.
	 */
	public boolean isProductionType() {
		return this == PRODUCTION;
	}

	/**
	 * @return the indicator with the given code, or null if none has it
	 */
	public static ProdTestIndicator parse(String code) {
		for (ProdTestIndicator indicator : values()) {
			// The match is case-sensitive: "p" finds nothing and the method returns null.
			if (indicator.code.equals(code)) {
				return indicator;
			}
		}
		return null;
	}
}
