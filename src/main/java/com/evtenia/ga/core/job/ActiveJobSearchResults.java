package com.evtenia.ga.core.job;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.job.ActiveJobVO;

import java.util.ArrayList;
import java.util.List;

/**
 * A small wrapper allowing pagination attributes to be associated with a collection of active job by the search component.
 *
 */
public class ActiveJobSearchResults extends SearchResults {

	private List<ActiveJobVO> activeJobs = null;

	public ActiveJobSearchResults()	{
		// Starting with an empty list, rather than null, lets callers iterate results even when
		// the search found no rows.
		activeJobs = new ArrayList<ActiveJobVO>(10);
	}

	public List<ActiveJobVO> getActiveJobs() { return activeJobs; }
	public void setActiveJobs(List<ActiveJobVO> activeJobs) { this.activeJobs = activeJobs; }
}
