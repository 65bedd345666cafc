/*
 * Checked exception with no message, thrown when an access token has expired.
 */
package com.evtenia.ga.core.auth;

public class ExpiredAccessTokenException extends Exception
{
	private static final long serialVersionUID = -7448057317796416990L;

	public ExpiredAccessTokenException()
	{
		super();
	}
}
