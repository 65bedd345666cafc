package com.evtenia.ga.projects;

/**
 * Thrown into the running component when its job is cancelled. It is unchecked so that listeners
 * and the runtime context can raise it between tasks.
 */
public class ExecutionCancelledException extends RuntimeException
{
	private static final long serialVersionUID = -2797381283391812441L;

	/**
	 * Unchecked, so it passes through execute methods that declare only ExecutionException.
	 */
	public ExecutionCancelledException(String message)
	{
		super(message);
	}
}
