/*
 * LoginException subtype with no message, for a token that is expired, invalid or empty.
 */
package com.evtenia.ga.core.auth;

import com.evtenia.dpa.security.LoginException;

public class InvalidTokenException extends LoginException
{
	private static final long serialVersionUID = -5694630289343336589L;
	
	public InvalidTokenException()
	{
		super();
	}
}
