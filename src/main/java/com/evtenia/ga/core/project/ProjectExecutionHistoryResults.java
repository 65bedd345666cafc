package com.evtenia.ga.core.project;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.job.JobVO;

import java.util.List;

/**
 * One page of a project's executed jobs together with the total match count kept by SearchResults.
 */
@SuppressWarnings("serial")
public class ProjectExecutionHistoryResults extends SearchResults {

	private List<JobVO> jobs = null;

	public List<JobVO> getJobs() {
		return jobs;
	}

	public void setJobs(List<JobVO> jobs) {
		this.jobs = jobs;
	}
}
