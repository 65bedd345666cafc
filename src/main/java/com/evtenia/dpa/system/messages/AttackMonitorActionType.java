/*
 * Increment and decrement actions for attack monitors, each with a display label.
 */
package com.evtenia.dpa.system.messages;

public enum AttackMonitorActionType {
	INCREMENT("Increment"), DECREMENT("Decrement");
	
	private String label = null;
	
	private AttackMonitorActionType(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
}
