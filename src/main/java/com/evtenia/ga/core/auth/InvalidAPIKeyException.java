/*
 * Login failure for an invalid API key; the constructors pass an optional message and root cause
 * on to LoginException.
 */
package com.evtenia.ga.core.auth;

import com.evtenia.dpa.security.LoginException;

public class InvalidAPIKeyException extends LoginException 
{
	private static final long serialVersionUID = -6371245030984238463L;

	public InvalidAPIKeyException() 
	{
		super();
	}

	public InvalidAPIKeyException(String message) 
	{
		super(message);
	}
	
	public InvalidAPIKeyException(String message, Throwable rootEx) 
	{
		super(message, rootEx);
	}
}
