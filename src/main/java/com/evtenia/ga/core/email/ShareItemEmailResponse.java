package com.evtenia.ga.core.email;

/**
 * Outcome of accepting or declining a shared GoDrive item from an email link.
 */
public class ShareItemEmailResponse extends EmailActionResponse {

	/**
	 * Stays false unless set; check isSuccessful before relying on it.
	 */
	private boolean accepted = false;

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}
}
