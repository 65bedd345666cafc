/*
 * Lists the call-project action kinds, each with a numeric code and a display label, and maps
 * stored codes back to constants.
 */
package com.evtenia.ga.core.monitors;

public enum ActionType {
	
	CALL_PROJECT(0, "Call Project"), CALL_AGENT_PROJECT(1, "Call Agent Project");
	
	private int code     = 0;
	private String label = null;
	
	private ActionType(int code, String label) {
		this.code  = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Scans all constants in order: parse(1) returns CALL_AGENT_PROJECT, and any code other than 0
	 * or 1 throws IllegalArgumentException.
	 */
	public static ActionType parse(int code) {
		for(ActionType type: values()) {
			if(type.getCode() == code)
				return type;
		}
		throw new IllegalArgumentException("Invalid code for type Action Type: " + code);
	}

}
