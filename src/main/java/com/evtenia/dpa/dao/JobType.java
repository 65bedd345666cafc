/*
 * Maps each job kind to a one-character code and back, so a kind can be stored as one character.
 */
package com.evtenia.dpa.dao;

public enum JobType {
	JOB('J'),
	SCHEDULED_JOB('S'),
	REPEATING_JOB('R'),
	QUEUED_REPEATING_JOB('Q');
	
	private char code = 0;
	
	private JobType(char code) {
		this.code = code;
	}
	
	public char getCode() {
		return this.code;
	}
	
	public String getCodeAsString() {
		return String.valueOf(this.code);
	}
	
	public static JobType parse(String type) {
		// Null, empty or longer input, or an unknown code such as "X", falls through to the
		// exception; "R" returns REPEATING_JOB.
		if (type != null && type.length() == 1) {
			for (JobType jobType : JobType.values()) {
				if (jobType.getCode() == type.charAt(0))
					return jobType;
			}
		}
		throw new IllegalArgumentException("Invalid code for type " + JobType.class.getSimpleName() + ": " + type);
	}
}
