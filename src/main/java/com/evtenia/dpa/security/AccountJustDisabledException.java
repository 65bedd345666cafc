package com.evtenia.dpa.security;

/**
 * A failed login that has just disabled the account, because the number of failed attempts reached the limit.
 */
public class AccountJustDisabledException extends FailedLoginException
{
	/**
	 * Extends FailedLoginException, so code that handles failed logins catches this too.
	 */
	private static final long serialVersionUID = 1L;

	public AccountJustDisabledException(String message)
	{
		super(message);
	}

	public AccountJustDisabledException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
