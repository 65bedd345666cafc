package com.evtenia.ga.core.sla.action;

/**
 * The kinds of action a service level agreement can run once its outcome is known. The codes are
 * stored with the agreement (see ActionVO.getType), so existing codes must never change.
 */
public enum ActionType {

	/**
	 * Stored codes: add new types with a new code and never renumber.
	 */
	NONE(0, "None"),
	CALL_LOCAL_PROJECT(1, "Call Project"),
	EMAIL(2, "Send Email");

	private final int code;

	private final String label;

	private ActionType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * This is the persisted value; the label is for display only.
	 */
	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Maps a stored code back to its type; an unknown code throws instead of falling back to NONE.
	 */
	public static ActionType parse(int code) {
		for (ActionType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		// A stored code of a removed type fails here rather than running as NONE.
		throw new IllegalArgumentException("Invalid code for type ActionType: " + code);
	}
}
