/*
 * Supplies the queued jobs table one page at a time. Each load builds a search request from the
 * queue id, the optional user, the requested row range, the selected domains and, in agent mode,
 * the agent and agent group. It then records the total row count for the paginator. Row keys are
 * job ids, and rows are looked up within the page currently held.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.QueuedJobsPreferences;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.job.QueuedJobSearchRequest;
import com.evtenia.ga.core.job.QueuedJobSearchResults;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueuedJobDataModel extends LazyDataModel<QueuedJobVO> {
	
	private static final long serialVersionUID = -5202740294626908169L;

	private static final Logger LOGGER= LoggerFactory.getLogger(QueuedJobDataModel.class);
	
	private int jobQueueId = 0;
	/**
	 * A null user leaves the search unrestricted by user; QueuedJobsForm passes null when the user
	 * may manage all jobs.
	 */
	private String user = null;
	private QueuedJobsPreferences preferences = null;
	
	/**
	 * Creates a new instance of QueuedJobDataModel
	 */
	public QueuedJobDataModel(int jobQueueId, String user,
			QueuedJobsPreferences preferences) {
		this.jobQueueId = jobQueueId;
		this.user = user;
		this.preferences = preferences;
	}

	@Override
	public QueuedJobVO getRowData(String rowKey) {
		// Searches only the rows of the loaded page, returning null for an id on another page.
		// rowKey must parse as a long, otherwise NumberFormatException is thrown.
		@SuppressWarnings("unchecked")
		List<QueuedJobVO> jobs = getWrappedData();
		long id = Long.parseLong(rowKey);
		
		for (QueuedJobVO job: jobs) {
			if (job.getId() == id) {
				return job;
			}
		}
		return null;
	}
	
	@Override
	public Object getRowKey(QueuedJobVO row) {
		return row.getId();
	}

	public List<QueuedJobVO> load(
			int first, 
			int pageSize, 
			String sortField, 
			SortOrder sortOrder,
			Map<String, Object> filters) {	
		
		List<QueuedJobVO> jobs = null;
		int totalRecords = 0;
		// The requested page size is saved into the user's preferences so the table reopens at
		// that size.
		preferences.setPageSizeElement(pageSize);
		
		try {
			int agentId = 0;
			int agentGroupId = 0;
			if (AdminClientUIUtilities.isAgentMode()) {
				AgentConsoleSession agentConsoleSession = AdminClientUIUtilities.getAgentConsole();
				agentId = agentConsoleSession.getAgentId();
				agentGroupId = agentConsoleSession.getAgentGroupId();
			}
			// first is a row offset, so first=20 with pageSize=10 asks for the third page. Outside
			// agent mode both agent ids stay 0.
			QueuedJobSearchRequest searchRequest =
					new QueuedJobSearchRequest(
							user, 
							jobQueueId, 
							first,
							pageSize,
							AdminClientUIUtilities.getSelectedDomains(),
							agentId, agentGroupId);
			QueuedJobSearchResults searchResults = JobAPI.search(searchRequest);
			totalRecords = searchResults.getTotalRecords();
			jobs = searchResults.getQueuedJobs();
		}
		catch (NoDataFoundException exc) {
			// Not really an error condition, continue
		}
		catch (DAOException exc) {
			LOGGER.error(exc.getMessage(), exc);
		}
		
		// After a NoDataFoundException or DAOException the row count becomes 0 and null is
		// returned as the page.
		setRowCount(totalRecords);
		
		return jobs;
	}	
}
