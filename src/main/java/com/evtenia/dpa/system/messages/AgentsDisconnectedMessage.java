/*
 * Serializable system message carrying only a system name, set once in the constructor and read
 * through its getter.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class AgentsDisconnectedMessage extends AbstractSystemMessage implements
		Serializable {
	private static final long serialVersionUID = -5135051858223530045L;

	private String system = null;
	
	public AgentsDisconnectedMessage(String system) {
		this.system = system;
	}

	public String getSystem() {
		return system;
	}
}
