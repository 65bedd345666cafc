/*
 * Kinds of alert with the integer codes stored in the alert_type column; only AGENT_OFFLINE with
 * code 1 exists. parse maps a code back to its constant and throws IllegalArgumentException for
 * any other code.
 */
package com.evtenia.ga.data.db.alert;

public enum AlertType {
	AGENT_OFFLINE(1);

	private int code = 0;

	AlertType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
	public static AlertType parse(int code) {
		for(AlertType type: values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unsupported AlertCompoentType type: " + code);
	}

}
