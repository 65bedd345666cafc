package com.evtenia.dpa.security;

/**
 * Thrown when the authentication server answers a login with a challenge that the user must
 * answer before the login can go on. It carries the server's state, to be sent back with the
 * answer, and the challenge text to show to the user.
 */
public class ChallengeRequiredLoginException extends LoginException
{
	private static final long serialVersionUID = 1L;

	private byte[] state = null;
	private String challenge = null;

	/**
	 * The state array is kept as given, not copied; getState returns that same array to send back
	 * with the answer.
	 */
	public ChallengeRequiredLoginException(byte[] state, String challenge, String message)
	{
		super(message);
		this.state = state;
		this.challenge = challenge;
	}

	public byte[] getState()
	{
		return state;
	}

	public String getChallenge()
	{
		return challenge;
	}
}
