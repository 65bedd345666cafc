/*
 * Wraps job queue stats for a PrimeFaces selectable table, keyed by queue id. getRowKey returns
 * the id, and getRowData parses the key back and scans the list for that id, returning null when
 * none matches.
 */
package com.evtenia.ga.ui.admin.job.queue;

import com.evtenia.ga.data.db.jobqueue.JobQueueStats;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class JobQueueDataModel extends ListDataModel<JobQueueStats> implements
		SelectableDataModel<JobQueueStats> {
	
	public JobQueueDataModel(List<JobQueueStats> list) {
		super(list);		
	}	

	@Override
	public JobQueueStats getRowData(String key) {
		List<JobQueueStats> jobs = (List<JobQueueStats>) getWrappedData();
		// A non-numeric key throws NumberFormatException.
		int rowKey = Integer.parseInt(key);
		
		for(JobQueueStats stats : jobs) {
			if(stats.getJobQueue().getId() == rowKey)
				return stats;
		}
		
		return null;
	}

	@Override
	public Object getRowKey(JobQueueStats stats) {
		return stats.getJobQueue().getId();
	}
	

}
