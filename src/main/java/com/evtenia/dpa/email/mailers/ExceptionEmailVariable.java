/*
 * Wraps a Throwable so that only its message and cause can be read through getters.
 */
package com.evtenia.dpa.email.mailers;

public class ExceptionEmailVariable
{
	private Throwable throwable = null;

	public ExceptionEmailVariable(Throwable throwable)
	{
		super();
		this.throwable = throwable;
	}
	
	public String getMessage()
	{
		return throwable.getMessage();
	}

	/**
	 * Builds a new wrapper on each call, one level down the cause chain.
	 */
	public ExceptionEmailVariable getCause()
	{
		return new ExceptionEmailVariable(throwable.getCause());
	}
}
