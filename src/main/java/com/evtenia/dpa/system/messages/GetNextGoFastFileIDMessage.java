/*
 * Fixes the gofast_fileid sequence name through the no-argument constructor, so callers never
 * supply it.
 */
package com.evtenia.dpa.system.messages;

public class GetNextGoFastFileIDMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = 1129586363925823124L;
	public static final String SEQUENCE_NAME = "gofast_fileid";
	
	public GetNextGoFastFileIDMessage() {
		
		super(SEQUENCE_NAME);
	}
}
