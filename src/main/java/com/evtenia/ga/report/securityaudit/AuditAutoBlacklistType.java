package com.evtenia.ga.report.securityaudit;

/**
 * Attack monitors of the automatic IP block list that the security audit checks.
 */
public enum AuditAutoBlacklistType {
	BRUTE_FORCE("Brute Force", "Brute Force"),
	/**
	 * The first text is the full name and the second the short name; BRUTE_FORCE uses the same
	 * text for both.
	 */
	DOS("Denial of Service (DoS)", "DoS");

	private String name = null;
	private String shortName = null;

	private AuditAutoBlacklistType(String name, String shortName) {
		this.name = name;
		this.shortName = shortName;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}
}
