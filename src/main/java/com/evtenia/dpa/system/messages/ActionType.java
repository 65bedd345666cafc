/*
 * Start, stop and restart actions, each with a display label.
 */
package com.evtenia.dpa.system.messages;

public enum ActionType {
	START("Start"), STOP("Stop"), RESTART("Restart");

	private String label = null;

	private ActionType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
