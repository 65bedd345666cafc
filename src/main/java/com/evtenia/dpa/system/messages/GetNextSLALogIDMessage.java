/*
 * Fixes the dpa_sla_event_log sequence name through the no-argument constructor, so callers never
 * supply it.
 */
package com.evtenia.dpa.system.messages;

public class GetNextSLALogIDMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = 3125388770124336869L;
	public static final String SEQUENCE_NAME = "dpa_sla_event_log";
	
	public GetNextSLALogIDMessage() {
		
		super(SEQUENCE_NAME);
	}
}
