package com.evtenia.dpa.security;

/**
 * Thrown when an account is set up in a way that does not let the user sign in, such as a password reset that is still required.
 */
public class AccountConfigurationException extends LoginException
{
	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public AccountConfigurationException(String message)
	{
		super(message);
	}
}
