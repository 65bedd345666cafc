package com.evtenia.ga.projects;

/**
 * Thrown when a project has no module of the requested name.
 */
public class ModuleNotFoundException extends RuntimeException
{
	private static final long serialVersionUID = -6402617357316358866L;

	/**
	 * This exception is unchecked. Project.execute turns it into an ExecutionException.
	 */
	public ModuleNotFoundException(String message)
	{
		super(message);
	}
}
