package com.evtenia.ga.core.as4.out;

/**
 * How a user message waiting for its receipt left this system: pushed to the partner, or pulled
 * by the partner from a message channel. The code is stored with the message.
 */
public enum AS4UserMessageType {

	PUSH("PUSH"),
	PULL("PULL");

	private final String code;

	private AS4UserMessageType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @throws IllegalArgumentException for an unknown code
	 */
	public static AS4UserMessageType parse(String code) {
		for (AS4UserMessageType t : values()) {
			// Case-insensitive, so "push" parses to PUSH. A null code matches nothing and throws.
			if (t.code.equalsIgnoreCase(code)) {
				return t;
			}
		}
		throw new IllegalArgumentException("Unknown AS4 user message type: " + code);
	}
}
