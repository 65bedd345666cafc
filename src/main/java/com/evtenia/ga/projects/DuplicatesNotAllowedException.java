package com.evtenia.ga.projects;

/**
 * Thrown when a variable is created under a name the project already holds.
 */
public class DuplicatesNotAllowedException extends Exception
{
	private static final long serialVersionUID = 2466140911925893101L;

	/**
	 * Checked, so every caller that creates variables must handle a clash of names.
	 */
	public DuplicatesNotAllowedException(String message)
	{
		super(message);
	}
}
