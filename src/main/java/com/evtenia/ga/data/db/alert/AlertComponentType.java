/*
 * Maps the integer codes held in the comp_type column to kinds of component. parse reverses
 * getCode and throws IllegalArgumentException for any unknown code.
 */
package com.evtenia.ga.data.db.alert;

public enum AlertComponentType {
	AGENT(1), AGENT_GROUP(2),AGENT_TEMPLATE(3);

	private int code = 0;

	AlertComponentType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static AlertComponentType parse(int code) {
		for(AlertComponentType type: values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unsupported AlertCompoentType type: "+code);
	}

}
