package com.evtenia.ga.report.securityaudit;

/**
 * Outcome of one security audit check; the code is the text the report shows for it.
 */
public enum SecurityAuditStatus {
	/**
	 * Reports show the code, not the constant name, so renaming a constant leaves the report text
	 * unchanged.
	 */
	PASSED("Passed"),
	WARNING("Warning"),
	FAILED("Failed"),
	FATAL("Fatal"),
	NOT_APPLICABLE("Not Applicable");

	private String code = null;

	private SecurityAuditStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
