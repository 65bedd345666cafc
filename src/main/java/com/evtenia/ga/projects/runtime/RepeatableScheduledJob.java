/*
 * Wraps a ScheduledJob with the absolute time at which it should run again; running it resubmits
 * the job either as an agent project or as a normal job.
 */
package com.evtenia.ga.projects.runtime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On the object is attached the ScheduledJob
 */
public class RepeatableScheduledJob
implements Runnable
{
	private static Logger LOGGER=LoggerFactory.getLogger(RepeatableScheduledJob.class);
	
	private ScheduledJob job=null;
	private long repeatTime=0L;

	public RepeatableScheduledJob(ScheduledJob job,long repeatTime)
	{
		this.job=job;
		// The argument is a delay, so a value of 5000 stored at now=1000 becomes a repeat time of
		// 6000.
		this.repeatTime=System.currentTimeMillis()+repeatTime;
	}

	public void run()
	{
		// A positive agent id or agent group id sends the job to agents; a submit failure is
		// logged and not rethrown.
		if (job.getAgentId() > 0 || job.getAgentGroupId() > 0)
		{
			try {
				Runtime.getInstance().submitAgentProject(job);
			} catch (JobFailedException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		else
		{
			Runtime.getInstance().submitJob(job);
		}
	}
	
	public ScheduledJob getJob ()
	{
		return(this.job);
	}
	
	public long getRepeatTime ()
	{
		return(this.repeatTime);
	}

}
