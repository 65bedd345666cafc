/*
 * Checked exception that RestHandler.process declares for authorization failures; the two-argument
 * constructor keeps a cause.
 */
package com.evtenia.ga.ws.rest;

public class AuthorizationException extends Exception
{
	private static final long serialVersionUID = 2947444009987298346L;

	public AuthorizationException(final String message)
	{
		super(message);
	}

	public AuthorizationException(final String message,
								  final Throwable t)
	{
		super(message,t);
	}
}
