/*
 * Checked exception with no message, for a challenge ID that is invalid or missing.
 */
package com.evtenia.ga.core.auth;

public class InvalidOAuthChallengeException extends Exception
{
	private static final long serialVersionUID = -6453095299395061093L;

	public InvalidOAuthChallengeException()
	{
		super();
	}
}
