package com.evtenia.ga.projects.tasks.godrive;

/**
 * What the GoDrive upload task does when the target folder already holds a file of that name; the
 * label is the attribute value in project definitions.
 */
public enum WhenFileExists
{
	/** Upload the file as a new revision of the existing one. */
	REVISION("revision"),
	/** Upload under a free name chosen in the same folder. */
	RENAME("rename"),
	/** Leave the existing file and go on with the next one. */
	SKIP("skip"),
	/** Fail the task. */
	ERROR("error"),
	/** Stop the upload without an error. */
	STOP("stop");

	private final String label;

	private WhenFileExists(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Returns the label, so printing a value gives the attribute value as written in a project
	 * definition, such as "revision".
	 */
	@Override
	public String toString()
	{
		return label;
	}
}
