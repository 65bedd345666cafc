package com.evtenia.dpa.beans.validator;

/**
 * A value failed a field validator; the message says why.
 */
public class ValidatorException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The shown validators pass text already formatted from their bundle.
	 */
	public ValidatorException(String message)
	{
		super(message);
	}
}
