package com.evtenia.ga.core.event;

/**
 * The outcome of a job file event; the code is what the job file audit log stores.
 */
public enum JobEventStatus {
	/**
	 * These codes are stored in the audit log. Changing one leaves existing rows unparsable.
	 */
	SUCCESS("S"),
	FAILED("F");

	private String code = null;

	private JobEventStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the status with the given code, or null if none has it
	 */
	public static JobEventStatus parseValue(String code) {
		// Matching is case-sensitive. A null or unknown code gives null, not an exception.
		for (JobEventStatus status : values()) {
			if (status.code.equals(code)) {
				return status;
			}
		}
		return null;
	}
}
