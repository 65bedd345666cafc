package com.evtenia.dpa.dao;

/**
 * Thrown when reading or writing stored data fails; the original failure is kept as the cause.
 */
public class DAOException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DAOException()
	{
		super();
	}

	public DAOException(String message)
	{
		super(message);
	}

	/**
	 * As with Exception(Throwable), the message becomes the cause's toString, or null when the
	 * cause is null.
	 */
	public DAOException(Throwable cause)
	{
		super(cause);
	}

	public DAOException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
