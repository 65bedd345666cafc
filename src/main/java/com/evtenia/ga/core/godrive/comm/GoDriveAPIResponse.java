package com.evtenia.ga.core.godrive.comm;

/**
 * Base class for the GoDrive response objects: a response is successful until an exception is
 * set on it.
 */
public abstract class GoDriveAPIResponse
{
	private Exception exception = null;

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}

	public boolean isSuccessful()
	{
		// No separate status flag: setting the exception back to null makes the response
		// successful again.
		return exception == null;
	}
}
