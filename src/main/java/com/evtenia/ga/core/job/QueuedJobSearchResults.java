package com.evtenia.ga.core.job;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.job.QueuedJobVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one page of queued jobs together with the total match count kept by SearchResults.
 */
@SuppressWarnings("serial")
public class QueuedJobSearchResults 
	extends SearchResults{
	
	/* the list of jobs */
	private List<QueuedJobVO> queuedJobs = new ArrayList<>(10);

	/**
	 * @return the queuedJobs
	 */
	public List<QueuedJobVO> getQueuedJobs() {
		return queuedJobs;
	}
	
	/**
	 * @param queuedJobs the queuedJobs to set
	 */
	public void setQueuedJobs(List<QueuedJobVO> queuedJobs) {
		this.queuedJobs = queuedJobs;
	}	
}
