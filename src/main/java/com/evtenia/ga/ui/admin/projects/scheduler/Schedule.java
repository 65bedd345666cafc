package com.evtenia.ga.ui.admin.projects.scheduler;

import java.io.Serializable;
import java.util.Date;

/**
 * Class that represent a job execution schedule just as it was defined and after adjusting its execution time.
 */
public class Schedule implements Serializable
{
	private static final long serialVersionUID = -6528891880193471844L;
	
	/**
	 * Both times are epoch milliseconds, as passed to Date.
	 */
	private long original = 0;
	private long adjusted = 0;
	
	public Schedule(long original, long adjusted)
	{
		super();
		
		this.original = original;
		this.adjusted = adjusted;
	}

	public long getAdjusted()
	{
		return adjusted;
	}

	public long getOriginal()
	{
		return original;
	}
	
	public Date getOriginalDate()
	{
		return new Date(this.original);
	}
	
	public Date getAdjustedDate()
	{
		return new Date(this.adjusted);
	}

	/**
	 * True when adjusting moved the execution time away from the defined time.
	 */
	public boolean isAdjusted()
	{
		return original != adjusted;
	}
}
