package com.evtenia.ga.core.godrive;

/**
 * Thrown when a "before upload" trigger denies a GoDrive upload; carries the reason the trigger
 * gave.
 */
public class BeforeGoDriveUploadException extends Exception {

	private static final long serialVersionUID = 3391907728451740386L;

	/**
	 * May be null. It is kept apart from the exception message.
	 */
	private String denialReason = null;

	public BeforeGoDriveUploadException(String message, String denialReason) {
		super(message);
		this.denialReason = denialReason;
	}

	public String getDenialReason() {
		return denialReason;
	}
}
