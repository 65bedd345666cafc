/*
 * Loads pages of execution history for one scheduled job on demand for a lazily loaded table. load
 * records the table's sort column, order and page size in the user's history preferences. It then
 * asks the scheduler for the matching jobs using the admin user session and sets the row count
 * from the total. Row keys are job ids that getRowData resolves against the page last loaded, and
 * isJobInSameDomain compares a listed job's domain with the scheduled job's domain.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ScheduledJobHistoryPreferences;
import com.evtenia.ga.core.scheduler.ScheduledJobExecutionHistoryRequest;
import com.evtenia.ga.core.scheduler.ScheduledJobExecutionHistoryResults;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledJobExecutionHistoryDataModel extends LazyDataModel<JobVO>
{
	private static final long serialVersionUID = -4364567888184361714L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledJobExecutionHistoryDataModel.class);
	
	private ScheduledJobVO scheduledJob = null;
	private List<BaseFilter> filters = null;
	private ScheduledJobHistoryPreferences preferences = null;
	
	public ScheduledJobExecutionHistoryDataModel(ScheduledJobVO scheduledJob,
			                                     List<BaseFilter> filters)
	{
		super();
		
		this.scheduledJob = scheduledJob;
		this.filters = filters;
		this.preferences = AdminClientUIUtilities.getUserPreferences().getScheduledJobHistoryPreferences();
	}
	
	@Override
	public JobVO getRowData(String rowKey) 
	{
		List<JobVO> data = getWrappedData();
		// The key is parsed as a long; a non-numeric key throws NumberFormatException, and an id
		// absent from the loaded page gives null.
		long id = Long.parseLong(rowKey);
		  
		for (JobVO vo : data)
		{
			if (vo.getId() == id)
				return vo;
		}

		return null;
	}

	@Override
	public Object getRowKey(JobVO job) 
	{
		return job.getId();
	}

	public List<JobVO> load(int first,
			                int pageSize,
			                String sortField,
			                SortOrder sortOrder, 
			                Map<String, Object> filters)
	{
		// The "sortColumn" placeholder is replaced by the column saved in preferences.
		if ("sortColumn".equals(sortField))
			sortField = this.preferences.getSortColumnElement();
		
		com.evtenia.commons.SortOrder order = com.evtenia.commons.SortOrder.ASCENDING;
		// Anything but DESCENDING, null included, becomes ascending.
		if (SortOrder.DESCENDING.equals(sortOrder))
			order = com.evtenia.commons.SortOrder.DESCENDING;
		
		this.preferences.setSortColumnElement(sortField);
		this.preferences.setSortOrderElement(order.getCode());
		this.preferences.setPageSizeElement(pageSize);
		
		int total = 0;
		List<JobVO> data = null;
			
		try 
		{
			// Unlike the job list's search request, this one takes the order as its code string
			// and takes first and page size last.
			ScheduledJobExecutionHistoryRequest request = new ScheduledJobExecutionHistoryRequest(scheduledJob,
					                                                                              this.filters,
					                                                                              order.getCode(),
					                                                                              sortField,
					                                                                              first,
					                                                                              pageSize);
			
			ScheduledJobExecutionHistoryResults results = SchedulerAPI.search(AdminClientUIUtilities.getAdminUserSession(),
					                                                          request);
			total = results.getTotalRecords();
			data = results.getJobs();
		}
		catch (NoDataFoundException ex) {}
		catch (DAOException ex)
		{
			LOGGER.error(ex.getMessage(), ex);
		}
		
		// When no data is found or the DAO fails, the count is 0 and the page is null.
		this.setRowCount(total);
		
		return data;
	}
	
	public boolean isJobInSameDomain(JobVO job)
	{
		// Compares the domain ids of the listed job and of the scheduled job this model was built
		// for.
		return job.getDomain().getId() == this.scheduledJob.getDomain().getId();
	}
}
