/*
 * Checked exception that WebServiceAdminSecurityHandler.authenticate raises when the Authorization
 * header is missing or names a scheme other than basic or bearer.
 */
package com.evtenia.ga.ws;

public class BasicOrBearerAuthenticationRequiredException extends Exception
{
	private static final long serialVersionUID = 5750278655460411828L;

	public BasicOrBearerAuthenticationRequiredException(String message)
	{
		super(message);
	}
	
	public BasicOrBearerAuthenticationRequiredException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
