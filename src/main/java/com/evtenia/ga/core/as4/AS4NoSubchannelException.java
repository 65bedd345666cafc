package com.evtenia.ga.core.as4;

/**
 * A message was queued on a message channel that is set to have subchannels but has none.
 */
public class AS4NoSubchannelException extends Exception {

	private static final long serialVersionUID = -6914392830051446915L;

	/**
	 * The message is fixed, so the channel name is not part of it.
	 */
	public AS4NoSubchannelException() {
		super("The message channel has no subchannels.");
	}
}
