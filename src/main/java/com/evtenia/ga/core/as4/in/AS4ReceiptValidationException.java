package com.evtenia.ga.core.as4.in;

/**
 * A receipt does not prove receipt of the message it refers to: wrong reference, a signature
 * that does not verify, or non-repudiation references that do not match the message sent.
 */
public class AS4ReceiptValidationException extends Exception {

	/**
	 * A fixed id keeps serialized instances readable as long as the class keeps its shape.
	 */
	private static final long serialVersionUID = 6036213498880962331L;

	public AS4ReceiptValidationException(String message) {
		super(message);
	}

	public AS4ReceiptValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
