package com.evtenia.ga.core.jobqueue;

import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueStats;
import com.evtenia.ga.data.db.system.ActiveSystemVO;

import java.util.List;
import java.util.Map;

/**
 * This class serves as a container for all the data needed by the job queue processing process.
 */
public class JobQueueProcessResponse
{
	private final List<JobQueueStats> jobQueueStats;

	private final List<ActiveSystemVO> activeSystems;

	private final Map<String, Integer> activeJobsPerSystem;

	private final List<QueuedJobVO> queuedJobs;

	/**
	 * The lists and map are stored as passed, without copying, so changes made by the caller
	 * remain visible here.
	 */
	public JobQueueProcessResponse(List<JobQueueStats> jobQueueStats, List<ActiveSystemVO> activeSystems, Map<String, Integer> activeJobsPerSystem, List<QueuedJobVO> queuedJobs)
	{
		this.jobQueueStats = jobQueueStats;
		this.activeSystems = activeSystems;
		this.activeJobsPerSystem = activeJobsPerSystem;
		this.queuedJobs = queuedJobs;
	}

	/**
	 * @return the jobQueueStats
	 */
	public List<JobQueueStats> getJobQueueStats()
	{
		return jobQueueStats;
	}

	/**
	 * @return the activeSystems
	 */
	public List<ActiveSystemVO> getActiveSystems()
	{
		return activeSystems;
	}

	/**
	 * @return the activeJobsPerSystem
	 */
	public Map<String, Integer> getActiveJobsPerSystem()
	{
		return activeJobsPerSystem;
	}

	/**
	 * Holds queued jobs in priority order, capped at systems times the maximum pool size.
	 */
	public List<QueuedJobVO> getQueuedJobs()
	{
		return queuedJobs;
	}
}
