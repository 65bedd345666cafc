package com.evtenia.commons.util;

/**
 * Where a job was submitted from. The code is what the job tables store.
 */
public enum SubmitSourceType {

	/**
	 * The codes are stored in the job tables, so each must stay unique and unchanged.
	 */
	ADMINISTRATOR("A"),
	GACMD("C"),
	RUNPROJECT("P"),
	MONITOR("M"),
	SCHEDULER("S"),
	TRIGGER("T"),
	SECUREFORM("F"),
	SECUREFORMSOAP("W"),
	SECUREFORMREST("R"),
	SERVICE_LEVEL_AGREEMENT("L"),
	AGENTMONITOR("G"),
	AGENTSCHEDULER("H"),
	UNKNOWN("U");

	private final String code;

	private SubmitSourceType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns the type with the given code; an unknown or missing code gives UNKNOWN.
	 */
	public static SubmitSourceType parse(String code) {
		// Compares against each type's own code, so a null code matches nothing and gives UNKNOWN
		// instead of throwing.
		for (SubmitSourceType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
