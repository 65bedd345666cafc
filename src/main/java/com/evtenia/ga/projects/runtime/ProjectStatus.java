package com.evtenia.ga.projects.runtime;

/**
 * What is known of one interactive agent job the server waits for: whether it finished, its
 * status code ("S" for success) and error message, and when the agent last reported it alive.
 */
public class ProjectStatus
{
	private long heartbeatInMillis = 0;
	private boolean jobDone = false;
	private String status = null;
	private String errorMessage = null;

	public ProjectStatus()
	{
		// The clock starts at creation, so a job can time out even if no heartbeat ever arrives.
		this.heartbeatInMillis = System.currentTimeMillis();
	}

	public boolean isJobDone()
	{
		return this.jobDone;
	}

	public void setJobDone(boolean jobDone)
	{
		this.jobDone = jobDone;
	}

	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public void heartbeatReceived()
	{
		this.heartbeatInMillis = System.currentTimeMillis();
	}

	/**
	 * True when nothing was heard of the job for longer than the timeout.
	 */
	public boolean isTimedOut(long timeoutInMillis)
	{
		// Strictly greater, so an age exactly equal to the timeout is not yet timed out. With the
		// heartbeat at 1000 ms and a 500 ms timeout, this is false at 1500 ms and true from 1501
		// ms. Wall-clock time, so a clock change shifts it.
		return System.currentTimeMillis() - this.heartbeatInMillis > timeoutInMillis;
	}
}
