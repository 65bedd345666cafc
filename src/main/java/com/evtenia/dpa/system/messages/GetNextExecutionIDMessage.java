/*
 * Fixes the execution_id sequence name through the no-argument constructor, so callers never
 * supply it.
 */
package com.evtenia.dpa.system.messages;

public class GetNextExecutionIDMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = -7424813059209166210L;
	public static final String SEQUENCE_NAME = "execution_id";
	
	public GetNextExecutionIDMessage() {
		
		super(SEQUENCE_NAME);
	}
}
