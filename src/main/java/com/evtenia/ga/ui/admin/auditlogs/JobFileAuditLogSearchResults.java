/*
 * Carries one page of job file audit events beside the paging data inherited from SearchResults;
 * the list starts empty and the setter replaces it by reference.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;

import java.util.ArrayList;
import java.util.List;

public class JobFileAuditLogSearchResults extends SearchResults 
{
	private List<JobFileEventVO> jobFileEvents = new ArrayList<JobFileEventVO>(10);

	public List<JobFileEventVO> getJobFileEvents() 
	{
		return jobFileEvents;
	}

	public void setJobFileEvents(List<JobFileEventVO> jobFileEvents) 
	{
		this.jobFileEvents = jobFileEvents;
	}

}
