/*
 * Maps auto-resume settings to the codes "1", "0" and "2" and back.
 */
package com.evtenia.ga.data.agent;

public enum AgentAutoResume {
	ENABLED("1"), DISABLED("0"), DEFAULT("2");
	
	private String code=null;
	
	private AgentAutoResume(String code) {
		this.code=code;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * Compares ignoring case; a null or unknown code matches nothing and throws
	 * IllegalArgumentException.
	 */
	public static AgentAutoResume parse(String code) {
		for(AgentAutoResume item:values()) {
			if (item.getCode().equalsIgnoreCase(code)) {
				return item;
			}
		}
		
		throw new IllegalArgumentException("Invalid AgentAutoResume code: " + code);
	}
}
