package com.evtenia.ga.projects.runtime.queue;

import com.evtenia.dpa.system.messages.AbstractSystemMessage;

import java.io.Serializable;

/**
 * Asks the cluster member that holds a queued job to start it.
 */
public class RunQueuedJobMessage extends AbstractSystemMessage implements Serializable
{
	private static final long serialVersionUID = -7960545659183016264L;

	/**
	 * Fixed once the message is built.
	 */
	private final long jobId;

	public RunQueuedJobMessage(long jobId)
	{
		this.jobId = jobId;
	}

	public long getJobId()
	{
		return this.jobId;
	}
}
