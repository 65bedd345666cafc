package com.evtenia.dpa;

/**
 * Thrown when a value given to an operation is not valid; the message is meant for the user.
 */
public class BasicValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BasicValidationException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying error as cause while the message stays user-facing.
	 */
	public BasicValidationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
