package com.evtenia.ga.core.as4;

/**
 * An ebMS pull request signal: asks for the next user message of a message partition channel.
 */
public class PullMessage extends AS4Message {

	private String mpc = null;

	/**
	 * The message partition channel pulled from; null for the default one.
	 */
	public String getMpc() {
		return mpc;
	}

	public void setMpc(String mpc) {
		this.mpc = mpc;
	}
}
