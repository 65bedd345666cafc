/*
 * Enumerates where a form's buttons are placed (top, bottom or both), each constant carrying a
 * code and a display label; parse turns a stored code back into its constant.
 */
package com.evtenia.ga.core.secureform.component;

public enum FormButtonPosition {
	TOP("top","TOP"),
	BOTTOM("bottom","BOTTOM"),
	BOTH("both","BOTH");
	
	private String code=null;
	private String label=null;
	
	FormButtonPosition(String code,String label) {
		this.code=code;
		this.label=label;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	public static FormButtonPosition parse(String code) {
		FormButtonPosition values[]=values();
		
		for(FormButtonPosition value : values) {
			// Matching ignores case, so "Both" resolves to BOTH; a null code never matches and
			// falls through to the exception.
			if(value.code.equalsIgnoreCase(code))
				return value;
		}
		
		throw new IllegalArgumentException("Invalid form button position: "+code);
	}
}
