package com.evtenia.dpa;

/**
 * Thrown when a task, action or command fails while it runs.
 */
public class ExecutionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ExecutionException(String message)
	{
		super(message);
	}

	/**
	 * Throwable then takes the cause's toString() as this exception's message.
	 */
	public ExecutionException(Throwable cause)
	{
		super(cause);
	}

	public ExecutionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
