package com.evtenia.ga.projects.scanner;

import java.util.EventObject;

/**
 * Reports how many of the projects a scan covers have been searched so far.
 */
public class ProgressEvent extends EventObject
{
	private static final long serialVersionUID = -3454969311811296785L;

	/**
	 * Projects searched so far out of total, for example 3 of 10. Nothing here checks count <=
	 * total.
	 */
	private final int count;
	private final int total;

	public ProgressEvent(Object source, int count, int total)
	{
		super(source);
		this.count = count;
		this.total = total;
	}

	public int getCount()
	{
		return this.count;
	}

	public int getTotal()
	{
		return this.total;
	}
}
