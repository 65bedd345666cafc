/*
 * Pairs a job queue with its counts of active and queued jobs; both counts start at zero until
 * they are set.
 */
package com.evtenia.ga.data.db.jobqueue;

public class JobQueueStats {

	/**
	 * Null until setJobQueue is called.
	 */
	private JobQueueVO jobQueue;
	private int activeJobCount = 0;
	private int queuedJobCount = 0;
	
	public JobQueueVO getJobQueue() {
		return jobQueue;
	}

	public void setJobQueue(JobQueueVO jobQueue) {
		this.jobQueue = jobQueue;
	}

	public int getActiveJobCount() {
		return activeJobCount;
	}

	public void setActiveJobCount(int activeJobCount) {
		this.activeJobCount = activeJobCount;
	}

	public int getQueuedJobCount() {
		return queuedJobCount;
	}

	public void setQueuedJobCount(int queuedJobCount) {
		this.queuedJobCount = queuedJobCount;
	}
	
}
