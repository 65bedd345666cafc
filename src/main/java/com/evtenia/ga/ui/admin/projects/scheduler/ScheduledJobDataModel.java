/*
 * Loads pages of scheduled jobs on demand for a lazily loaded table. Each load call builds a
 * search request from the table's paging and sort state, the filters, and the domains selected
 * when the model was created. It also records that state in the user's scheduled job preferences
 * and sets the total row count from the results. Row keys are job ids, which getRowData matches
 * against the page last loaded.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ScheduledJobsPreferences;
import com.evtenia.ga.core.scheduler.ScheduleSearchRequest;
import com.evtenia.ga.core.scheduler.ScheduleSearchResults;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledJobDataModel extends LazyDataModel<ScheduledJobVO>
{
	private static final long serialVersionUID = 3301818363190619132L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledJobDataModel.class);
	
	private List<BaseFilter> filters = null;
	private List<DomainVO> domains = null;
	private ScheduledJobsPreferences preferences = null;
	
	public ScheduledJobDataModel(List<BaseFilter> filters)
	{
		super();
		
		this.filters = filters;
		// The domains are read once here, so a later change of selection takes effect only with a
		// new model.
		this.domains = AdminClientUIUtilities.getSelectedDomains();
		this.preferences = AdminClientUIUtilities.getUserPreferences().getScheduledJobsPreferences();
	}

	public List<ScheduledJobVO> load(int first,
			                         int pageSize, 
			                         String sortField,
			                         SortOrder sortOrder, 
			                         Map<String, Object> filters)
	{
		// "sortColumn" stands for the column saved in preferences, so the table reopens with the
		// last sort.
		if ("sortColumn".equals(sortField))
			sortField = this.preferences.getSortColumnElement();
		
		com.evtenia.commons.SortOrder order = com.evtenia.commons.SortOrder.ASCENDING;
		// Only DESCENDING maps to descending; any other value, including null, gives ascending.
		if (SortOrder.DESCENDING.equals(sortOrder))
			order = com.evtenia.commons.SortOrder.DESCENDING;
		
		// These are stored before the search, so the settings persist even when the search fails.
		this.preferences.setSortColumnElement(sortField);
		this.preferences.setSortOrderElement(order.getCode());
		this.preferences.setPageSizeElement(pageSize);
		
		int total = 0;
		List<ScheduledJobVO> data = null;
			
		try 
		{
			ScheduleSearchRequest request = new ScheduleSearchRequest(this.filters,
					                                                  this.domains,
					                                                  pageSize,
					                                                  first,
					                                                  sortField,
					                                                  order);
			// In agent mode with a console session, the results are narrowed to that agent and its
			// group; without a session no agent narrowing is added.
			if (AdminClientUIUtilities.isAgentMode())
			{
				AgentConsoleSession agent = AdminClientUIUtilities.getAgentConsole();
				if (agent != null)
				{
					request.setAgentId(agent.getAgentId());
					request.setAgentGroupId(agent.getAgentGroupId());
				}
			}
			
			ScheduleSearchResults result = SchedulerAPI.search(request);
			total = result.getTotalRecords();
			data = result.getScheduledJobs();
		}
		catch (NoDataFoundException ex) {}
		catch (DAOException ex)
		{
			LOGGER.error(ex.getMessage(), ex);
		}
		
		// When no data is found or the DAO fails, the total stays 0 and null is returned as the
		// page.
		this.setRowCount(total);
		
		return data;
	}

	@Override
	public ScheduledJobVO getRowData(String rowKey) 
	{
		List<ScheduledJobVO> data = getWrappedData();
		// Throws NumberFormatException for a non-numeric key; returns null when the id is not on
		// the loaded page.
		int id = Integer.parseInt(rowKey);
		  
		for (ScheduledJobVO vo : data)
		{
			if (vo.getId() == id)
				return vo;
		}

		return null;
	}

	@Override
	public Object getRowKey(ScheduledJobVO scheduledJob) 
	{
		return scheduledJob.getId();
	}
}
