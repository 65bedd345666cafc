/*
 * Fixes the dpa_agent_log sequence name through the no-argument constructor, so callers never
 * supply it.
 */
package com.evtenia.dpa.system.messages;

public class GetNextAgentLogIDMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = -725382621429359273L;
	public static final String SEQUENCE_NAME = "dpa_agent_log";
	
	public GetNextAgentLogIDMessage() {
		
		super(SEQUENCE_NAME);
	}
}
