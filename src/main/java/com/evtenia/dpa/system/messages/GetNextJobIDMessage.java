/*
 * Fixes the dpa_job sequence name through the no-argument constructor, so callers never supply it.
 */
package com.evtenia.dpa.system.messages;

public class GetNextJobIDMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = 6864460106215957867L;
	public static final String SEQUENCE_NAME = "dpa_job";
	
	public GetNextJobIDMessage() {
		
		super(SEQUENCE_NAME);
	}
}
