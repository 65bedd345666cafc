package com.evtenia.dpa.security;

/**
 * Thrown when a user tries to sign in to an account that is disabled.
 */
public class AccountDisabledException extends LoginException
{
	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public AccountDisabledException(String message)
	{
		super(message);
	}
}
