package com.evtenia.ga.core.email;

/**
 * Outcome of accepting or declining a shared file from an email link.
 */
public class ShareFileResponse extends EmailActionResponse {

	/**
	 * False until set, so a failed action also reads as not accepted.
	 */
	private boolean accepted = false;

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}
}
