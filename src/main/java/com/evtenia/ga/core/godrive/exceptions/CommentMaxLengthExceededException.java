/*
 * Checked exception with no state of its own; each of its four constructors forwards straight to
 * the matching Exception constructor, including a no-argument form.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class CommentMaxLengthExceededException extends Exception {

	private static final long serialVersionUID = -7515459034846686165L;

	public CommentMaxLengthExceededException() {
		super();
	}
	
	public CommentMaxLengthExceededException(String message) {
		super(message);
	}

	public CommentMaxLengthExceededException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommentMaxLengthExceededException(Throwable cause) {
		super(cause);
	}

}
