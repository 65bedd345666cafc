/*
 * Holds a fixed receipt note for successfully received AS4 messages.
 */
package com.evtenia.dpa.ghttps.as4;

public class AS4Constants {

	public static final String RECEIPT_NOTES_SUCCESSFUL = "The AS4 message has been received successfully.";
}
