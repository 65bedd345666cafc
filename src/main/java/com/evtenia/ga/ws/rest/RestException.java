package com.evtenia.ga.ws.rest;

/**
 * A REST request that fails with an HTTP status code, a message and the name of a
 * {@link RestErrorStatus}.
 */
public class RestException extends Exception
{
	private static final long serialVersionUID = -2867105383212553301L;

	/**
	 * The HTTP status code of the response.
	 */
	private int code = 0;

	/**
	 * Name of a RestErrorStatus as text, not the enum value.
	 */
	private String status = null;

	/**
	 * message becomes getMessage(). code is stored as given and is not checked against HTTP status
	 * ranges.
	 */
	public RestException(final int code, final String message, final String status)
	{
		super(message);
		this.code = code;
		this.status = status;
	}

	public int getCode()
	{
		return this.code;
	}

	public String getStatus()
	{
		return this.status;
	}
}
