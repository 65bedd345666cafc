package com.evtenia.ga.core.scheduler;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.job.JobVO;

import java.util.List;

/**
 * One page of the jobs run by a scheduled job together with the total match count kept by SearchResults.
 */
@SuppressWarnings("serial")
public class ScheduledJobExecutionHistoryResults extends SearchResults {

	/**
	 * The list holds only the jobs of this page, so it can be shorter than the total count. It is
	 * null until set.
	 */
	private List<JobVO> jobs = null;

	public List<JobVO> getJobs() {
		return jobs;
	}

	public void setJobs(List<JobVO> jobs) {
		this.jobs = jobs;
	}
}
