/*
 * Checked exception with a no-argument constructor and a message constructor, for requests that
 * must supply a Bearer token.
 */
package com.evtenia.ga.ws;

public class BearerAuthenticationRequiredException  extends Exception
{
	private static final long serialVersionUID = -8357613198212022136L;

	public BearerAuthenticationRequiredException()
	{
		super();
	}
	
	public BearerAuthenticationRequiredException(String message)
	{
		super(message);
	}
}
