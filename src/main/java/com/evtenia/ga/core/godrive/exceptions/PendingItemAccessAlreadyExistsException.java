/*
 * Checked exception pairing its message with an email address string; the sole constructor stores
 * whatever is passed, null included, for getEmailAddress.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class PendingItemAccessAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;
	
	private String emailAddress = null;

	public PendingItemAccessAlreadyExistsException(String emailAddress, String message) {
		super(message);
		
		this.emailAddress = emailAddress;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}
}
