/*
 * Carries the scheduled jobs found by a search plus the paging totals from SearchResults. The list
 * starts empty, so a search with no matches returns an empty list unless the setter replaces it.
 */
package com.evtenia.ga.core.scheduler;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSearchResults extends SearchResults
{
	private List<ScheduledJobVO> scheduledJobs = new ArrayList<ScheduledJobVO> (10);

	/**
	 * getter for scheduledJobs
	 * @return List<ScheduledJobVO>
	 */
	public List<ScheduledJobVO> getScheduledJobs()
	{
		return scheduledJobs;
	}

	/**
	 * setter for scheduledJobs
	 * @param scheduledJobs
	 */
	public void setScheduledJobs(List<ScheduledJobVO> scheduledJobs)
	{
		this.scheduledJobs = scheduledJobs;
	}

}
