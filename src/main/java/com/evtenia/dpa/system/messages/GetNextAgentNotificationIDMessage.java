/*
 * Fixes the dpa_agent_notification sequence name through the no-argument constructor, so callers
 * never need to supply it.
 */
package com.evtenia.dpa.system.messages;

public class GetNextAgentNotificationIDMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = 4355146613360321607L;
	public static final String SEQUENCE_NAME = "dpa_agent_notification";
	
	public GetNextAgentNotificationIDMessage() {
		
		super(SEQUENCE_NAME);
	}
}
