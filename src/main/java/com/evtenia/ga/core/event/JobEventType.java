package com.evtenia.ga.core.event;

/**
 * What a job did to a file; the code is stored in the job file audit log and sent by agents.
 */
public enum JobEventType {
	READ((short) 1, "Read"),
	WRITE((short) 2, "Write"),
	READWRITE((short) 3, "Read/Write"),
	DELETE((short) 4, "Delete"),
	RENAME((short) 5, "Rename"),
	TRANSFER((short) 6, "Transfer");

	/**
	 * The code is what gets stored and sent, so a constant's code must never change or be reused.
	 */
	private short code = 0;
	private String label = null;

	private JobEventType(short code, String label) {
		this.code = code;
		this.label = label;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @throws IllegalArgumentException if no type has the code
	 */
	public static JobEventType parseCode(short code) {
		for (JobEventType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		// An unknown code throws rather than giving null.
		throw new IllegalArgumentException("Unknown job event type: " + code);
	}
}
