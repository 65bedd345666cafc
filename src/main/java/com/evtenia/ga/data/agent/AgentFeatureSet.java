/*
 * Names the two agent feature sets, each with a one-letter code and a display label.
 */
package com.evtenia.ga.data.agent;

public enum AgentFeatureSet {
	STANDARD("S", "Standard"), ADVANCED("A", "Advanced");
	
	private String code=null;
	private String label=null;
	
	private AgentFeatureSet(String code, String label) {
		this.code=code;
		this.label=label;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Compares ignoring case, so "a" parses as ADVANCED; a null or unknown code throws
	 * IllegalArgumentException.
	 */
	public static AgentFeatureSet parse(String code) {
		for(AgentFeatureSet item:values()) {
			if (item.getCode().equalsIgnoreCase(code)) {
				return item;
			}
		}
		
		throw new IllegalArgumentException("Invalid AgentFeatureSet code: " + code);
	}
}
