/*
 * A job submitted from a job queue entry, with a repetition rule, log-attachment flags, and
 * optional agent and agent group ids. An id of 0 means no agent, so the job runs as a normal job.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.scheduler.RepetitionRule;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;

public class ScheduledJob
extends Job
{
	private boolean onSuccessAttachJobLog=false;
	private boolean onFailureAttachJobLog=false;
	/**
	 * When null, ProjectExecutorService does not repeat the job.
	 */
	private RepetitionRule repetitionRule=null;
	/**
	 * RepeatableScheduledJob treats only values above 0 as an agent target.
	 */
	private int agentId = 0;
	private int agentGroupId = 0;
	
	public ScheduledJob(long number,JobQueueVO submitVO)
	{
		super(number,submitVO);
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

	public RepetitionRule getRepetitionRule() 
	{
		return repetitionRule;
	}

	public void setRepetitionRule(RepetitionRule repetitionRule) 
	{
		this.repetitionRule=repetitionRule;
	}

	public int getAgentId() 
	{
		return agentId;
	}

	public void setAgentId(int agentId)
	{
		this.agentId = agentId;
	}

	public int getAgentGroupId() 
	{
		return agentGroupId;
	}
	
	public void setAgentGroupId(int agentGroupId) 
	{
		this.agentGroupId = agentGroupId;
	}	
	
	protected JobVO createJobVOForAdd()
	{
		JobVO vo=super.createJobVOForAdd();
		// Records that the job was added by the scheduler, after the base class has filled in
		// everything else.
		vo.setSubmitSource(SubmitSourceType.SCHEDULER);
		return(vo);
	}
}
