package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	Instructs a single gateway to return the Agents that are currently connected to that gateway.
 */
public class GetLocalConnectedAgentsMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Carries no fields; only the receiving gateway's own agents are returned.
	 */
	private static final long serialVersionUID = -8919404473843583833L;
}
