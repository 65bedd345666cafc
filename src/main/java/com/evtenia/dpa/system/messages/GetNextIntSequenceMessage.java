package com.evtenia.dpa.system.messages;

/**
	This message retrieves the next value from a sequence in the database with the
	configuration specified.
 */
public class GetNextIntSequenceMessage extends GetSequenceIDMessage {
	private static final long serialVersionUID = -1864296692478689060L;
	
	/**
	 * Leaves the sequence name to the superclass default; the other constructor names it.
	 */
	public GetNextIntSequenceMessage() {
	}
	
	/**
	 * Accepts any sequence name, unlike the subclasses fixed to one sequence.
	 */
	public GetNextIntSequenceMessage(String sequenceName) {

		super(sequenceName);
	}
}
