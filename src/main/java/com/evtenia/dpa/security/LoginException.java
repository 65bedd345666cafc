package com.evtenia.dpa.security;

/**
 * Base of every failure to sign a user in.
 */
public class LoginException extends Exception
{
	/**
	 * Subclasses narrow the cause; catching this type covers every login failure.
	 */
	private static final long serialVersionUID = 1L;

	public LoginException()
	{
		super();
	}

	public LoginException(String message)
	{
		super(message);
	}

	public LoginException(Throwable cause)
	{
		super(cause);
	}

	public LoginException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
