/*
 * Enumerates where a component's options come from, typed in by hand or loaded from a database,
 * with a code and label per constant and a case-insensitive parse from the code.
 */
package com.evtenia.ga.core.secureform.component;

public enum OptionSourceType {
	MANUAL("manual","MANUAL"),
	DATABASE("database","DATABASE");
	
	private String code=null;
	private String label=null;
	
	OptionSourceType(String code,String label) {
		this.code=code;
		this.label=label;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	public static OptionSourceType parse(String code) {
		OptionSourceType values[]=values();
		
		for(OptionSourceType value : values) {
			if(value.code.equalsIgnoreCase(code))
				return value;
		}
		
		// An unknown or null code fails here instead of returning null.
		throw new IllegalArgumentException("Invalid Option Source type: "+code);
	}
}
