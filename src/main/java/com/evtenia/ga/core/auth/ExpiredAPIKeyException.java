/*
 * Login failure signalling an expired API key, with an optional message passed on to
 * LoginException.
 */
package com.evtenia.ga.core.auth;

import com.evtenia.dpa.security.LoginException;

public class ExpiredAPIKeyException extends LoginException 
{
	private static final long serialVersionUID = 448850945216982636L;

	public ExpiredAPIKeyException() 
	{
		super();
	}

	public ExpiredAPIKeyException(String message) 
	{
		super(message);
	}
}
