/*
 * Static entry points for job operations: each method builds a new action for the given queued or
 * active jobs, runs execute at once and returns its response. Each single-job variant wraps its
 * job in a one-element array, so it shares the batch path and its rule that every job must
 * succeed.
 */
package com.evtenia.ga.ui.admin.action.job;

import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

/**
 * Because every call creates its own action, no response object is shared between calls.
 */
public class AdminClientJobActions	{
	public static AdminClientResponse deleteJob(QueuedJobVO job)	{	
		// A null job becomes an array with a null entry, which isValid in the action rejects with
		// the jobRequired error.
		QueuedJobVO[] jobs = new QueuedJobVO[1];
		jobs[0] = job;		
		DeleteQueuedJobAction action = new DeleteQueuedJobAction(jobs);				
		return action.execute();
	}	
	
	public static AdminClientResponse deleteJobs(QueuedJobVO[] jobs)	{	
		DeleteQueuedJobAction action = new DeleteQueuedJobAction(jobs);				
		return action.execute();
	}	
	
	/**
	 * Repeatable deletes go through the worker dispatcher rather than the agent request used by
	 * deleteJob.
	 */
	public static AdminClientResponse deleteRepeatableJob(QueuedJobVO job)	{	
		QueuedJobVO[] jobs = new QueuedJobVO[1];
		jobs[0] = job;		
		DeleteRepeatableJobAction action = new DeleteRepeatableJobAction(jobs);				
		return action.execute();
	}	

	public static AdminClientResponse deleteRepeatableJobs(QueuedJobVO[] jobs)	{	
		DeleteRepeatableJobAction action = new DeleteRepeatableJobAction(jobs);				
		return action.execute();
	}	
	
	public static AdminClientResponse cancelJob(ActiveJobVO job)	{	
		ActiveJobVO[] jobs = new ActiveJobVO[1];
		jobs[0] = job;		
		CancelActiveJobAction action = new CancelActiveJobAction(jobs);				
		return action.execute();
	}
	
	public static AdminClientResponse cancelJobs(ActiveJobVO[] jobs)	{	
		CancelActiveJobAction action = new CancelActiveJobAction(jobs);				
		return action.execute();
	}
	
	public static AdminClientResponse holdJob(ActiveJobVO job)	{	
		ActiveJobVO[] jobs = new ActiveJobVO[1];
		jobs[0] = job;		
		HoldActiveJobAction action = new HoldActiveJobAction(jobs);				
		return action.execute();
	}

	public static AdminClientResponse holdJobs(ActiveJobVO[] jobs)	{		
		HoldActiveJobAction action = new HoldActiveJobAction(jobs);				
		return action.execute();
	}
	
	public static AdminClientResponse releaseJob(ActiveJobVO job)	{	
		ActiveJobVO[] jobs = new ActiveJobVO[1];
		jobs[0] = job;		
		ReleaseActiveJobAction action = new ReleaseActiveJobAction(jobs);				
		return action.execute();
	}
	
	public static AdminClientResponse releaseJobs(ActiveJobVO[] jobs)	{	
		ReleaseActiveJobAction action = new ReleaseActiveJobAction(jobs);				
		return action.execute();
	}
}
