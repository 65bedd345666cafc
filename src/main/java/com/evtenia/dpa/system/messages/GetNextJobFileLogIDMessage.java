/*
 * Fixes the dpa_job_file_log sequence name through the no-argument constructor, so callers never
 * supply it.
 */
package com.evtenia.dpa.system.messages;

public class GetNextJobFileLogIDMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = 1736330734540626235L;
	public static final String SEQUENCE_NAME = "dpa_job_file_log";
	
	public GetNextJobFileLogIDMessage() {
		
		super(SEQUENCE_NAME);
	}
}
