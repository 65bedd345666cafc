package com.evtenia.dpa.security;

/**
 * Thrown when a user tries to sign in to an account that has expired.
 */
public class AccountExpiredException extends LoginException
{
	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public AccountExpiredException(String message)
	{
		super(message);
	}
}
