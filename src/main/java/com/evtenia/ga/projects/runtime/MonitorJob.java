/*
 * A batch-mode job that also carries two flags: whether to attach the job log on success and
 * whether to attach it on failure.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.dpa.dao.JobRunMode;

public class MonitorJob
extends Job
{
	private boolean onSuccessAttachJobLog=false;
	private boolean onFailureAttachJobLog=false;

	public MonitorJob(long number)
	{
		// Monitor jobs always start with the BATCH run mode.
		super(number,JobRunMode.BATCH);
	}
	
	public boolean isOnFailureAttachJobLog() 
	{
		return(onFailureAttachJobLog);
	}

	public void setOnFailureAttachJobLog(boolean onFailureAttachJobLog) 
	{
		this.onFailureAttachJobLog=onFailureAttachJobLog;
	}

	public boolean isOnSuccessAttachJobLog() 
	{
		return(onSuccessAttachJobLog);
	}

	public void setOnSuccessAttachJobLog(boolean onSuccessAttachJobLog) 
	{
		this.onSuccessAttachJobLog=onSuccessAttachJobLog;
	}

	
}
