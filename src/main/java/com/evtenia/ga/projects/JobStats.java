package com.evtenia.ga.projects;

import java.io.Serializable;

/**
 * Job counts for a period: running (active) jobs and finished ones by outcome.
 */
public class JobStats implements Serializable
{
	private static final long serialVersionUID = 8209218931424937640L;

	/**
	 * All counts start at zero. The setters take any int without checking it.
	 */
	private int active = 0;
	private int successful = 0;
	private int failed = 0;
	private int cancelled = 0;

	public int getActive()
	{
		return this.active;
	}

	public void setActive(int active)
	{
		this.active = active;
	}

	public int getSuccessful()
	{
		return this.successful;
	}

	public void setSuccessful(int successful)
	{
		this.successful = successful;
	}

	public int getFailed()
	{
		return this.failed;
	}

	public void setFailed(int failed)
	{
		this.failed = failed;
	}

	public int getCancelled()
	{
		return this.cancelled;
	}

	public void setCancelled(int cancelled)
	{
		this.cancelled = cancelled;
	}
}
