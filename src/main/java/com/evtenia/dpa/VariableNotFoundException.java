package com.evtenia.dpa;

/**
 * Thrown when a variable is referenced by a name that no variable container knows. Unchecked, because the expansion methods that raise it do not declare it.
 */
public class VariableNotFoundException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public VariableNotFoundException(String message)
	{
		super(message);
	}

	/**
	 * The message becomes the cause's toString().
	 */
	public VariableNotFoundException(Throwable cause)
	{
		super(cause);
	}

	public VariableNotFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
