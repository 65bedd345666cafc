package com.evtenia.ga.projects.runtime;

/**
 * The outcome of submitting a project to an agent or agent group: the job status code and
 * message (and the failure, if any) for one agent, the job counts for a group.
 */
public class CallAgentProjectResponse
{
	private long executionId = 0;
	private String status = null;
	private String message = null;
	private JobFailedException exception = null;
	/**
	 * Set by the caller. The counters below only grow, so their sum equals this only once every
	 * job is counted.
	 */
	private int totalJobs = 0;
	private int successfulJobs = 0;
	private int failedJobs = 0;

	public long getExecutionId()
	{
		return this.executionId;
	}

	public void setExecutionId(long executionId)
	{
		this.executionId = executionId;
	}

	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getMessage()
	{
		return this.message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public JobFailedException getException()
	{
		return this.exception;
	}

	public void setException(JobFailedException exception)
	{
		this.exception = exception;
	}

	public int getTotalJobs()
	{
		return this.totalJobs;
	}

	public void setTotalJobs(int totalJobs)
	{
		this.totalJobs = totalJobs;
	}

	public int getSuccessfulJobs()
	{
		return this.successfulJobs;
	}

	public void setSuccessfulJobs(int successfulJobs)
	{
		this.successfulJobs = successfulJobs;
	}

	public int getFailedJobs()
	{
		return this.failedJobs;
	}

	public void setFailedJobs(int failedJobs)
	{
		this.failedJobs = failedJobs;
	}

	public void addSuccessfulJob()
	{
		// Not synchronized, so concurrent callers must coordinate.
		this.successfulJobs++;
	}

	public void addFailedJob()
	{
		this.failedJobs++;
	}
}
