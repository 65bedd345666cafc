package com.evtenia.ga.ws.rest.sf;

import com.evtenia.ga.ws.rest.RestErrorStatus;

/**
 * Outcome of checking a secure form payload: valid, or the HTTP code, message and status to fail
 * the request with.
 */
public class ValidateRestSecureFormPayload
{
	private boolean valid = false;
	private int code = 0;
	private String message = null;
	private RestErrorStatus status = null;

	/**
	 * A result built this way has code 0 and a null message and status. Read those only when
	 * isValid is false.
	 */
	public ValidateRestSecureFormPayload(boolean valid)
	{
		this.valid = valid;
	}

	public ValidateRestSecureFormPayload(boolean valid, int code, String message, RestErrorStatus status)
	{
		this.valid = valid;
		this.code = code;
		this.message = message;
		this.status = status;
	}

	public boolean isValid()
	{
		return this.valid;
	}

	public int getCode()
	{
		return this.code;
	}

	public String getMessage()
	{
		return this.message;
	}

	public RestErrorStatus getStatus()
	{
		return this.status;
	}
}
