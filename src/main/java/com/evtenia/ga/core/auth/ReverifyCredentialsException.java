package com.evtenia.ga.core.auth;

/**
 * Signals a valid token on a device that must re-verify credentials.
 */
public class ReverifyCredentialsException extends Exception
{
	private static final long serialVersionUID = 9010851602932391909L;
	
	public ReverifyCredentialsException()
	{
		super();
	}

}
