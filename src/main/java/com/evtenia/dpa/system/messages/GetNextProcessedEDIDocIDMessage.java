/*
 * Passes the literal dpa_processed_edi_data to GetSequenceIDMessage; no SEQUENCE_NAME constant is
 * declared here.
 */
package com.evtenia.dpa.system.messages;

public class GetNextProcessedEDIDocIDMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = 8780022578528568175L;
	
	public GetNextProcessedEDIDocIDMessage() {
		
		super("dpa_processed_edi_data");
	}
}
