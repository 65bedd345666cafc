/*
 * Three attack monitor kinds, each paired with a readable label returned by getLabel.
 */
package com.evtenia.dpa.system.messages;

public enum AttackMonitorType {
	BRUTE_FORCE("Brute Force Attack Monitor"), DENIAL_OF_SERVICE(
			"Denial of Service Attack Monitor"), MALICIOUS_USER_NAME(
			"Malicious User Name Monitor");
	
	private String label = null;
	
	private AttackMonitorType(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
}
