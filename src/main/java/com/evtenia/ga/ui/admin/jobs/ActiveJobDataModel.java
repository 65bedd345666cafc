/*
 * Supplies PrimeFaces table pages of active jobs, fetched one page at a time through JobAPI.search
 * with the queue, user and system fixed at construction. Each load stores the page size in the
 * shared preferences and adds the agent and agent-group ids when the console is in agent mode. It
 * then sets the row count from the search total so the table can page. Row keys are job ids, and
 * getRowData matches a key against the rows of the page currently wrapped.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ActiveJobsPreferences;
import com.evtenia.ga.core.job.ActiveJobSearchRequest;
import com.evtenia.ga.core.job.ActiveJobSearchResults;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveJobDataModel extends LazyDataModel<ActiveJobVO>{

	private static final long serialVersionUID = -5713126376896447570L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger( ActiveJobDataModel.class );
	
	/**
	 * Query qualifiers fixed for the life of this model and passed unchanged into every search
	 * request.
	 */
	private int jobQueueId = 0;
	private String user = null;
	private String system = null;
	private ActiveJobsPreferences preferences = null;
	
	public ActiveJobDataModel( int jobQueueId, String user, String system, ActiveJobsPreferences prefs ) {
		this.jobQueueId = jobQueueId;
		this.user = user;
		this.system = system;
		this.preferences = prefs;
	}
	
	
	@Override
	public ActiveJobVO getRowData( String rowKey ) { 
		List<ActiveJobVO> datasource = getWrappedData();
		// The key is the string form of the id returned by getRowKey, so it is parsed back to a
		// long before comparing.
		long key = Long.parseLong(rowKey);
	    // Only the current page is scanned, so a job that is not on this page gives null.
	    for( ActiveJobVO ui : datasource ) {
	      if( ui.getId() == key ) {
	        return ui;
	      }
	    }
	    return null;
	}

	@Override
	public Object getRowKey( ActiveJobVO vo ) {
		return vo.getId();
	}

	
	/**
	 * Sort field, sort order and the filter map are not used; only first and pageSize reach the
	 * search.
	 */
	public List<ActiveJobVO> load( int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters ) {
		
		List<ActiveJobVO> jobs = null;
		int totalRecords = 0;
		
		// Update the preferences with this page size.
		preferences.setPageSizeElement(pageSize);
		
		try {
			
			// Zeros are sent when the console is not in agent mode.
			int agentId = 0;
			int agentGroupId = 0;
			
			if( AdminClientUIUtilities.isAgentMode()) {
				AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
				agentId = agentConsole.getAgentId();
				agentGroupId = agentConsole.getAgentGroupId();
			}
			
			ActiveJobSearchRequest request = new ActiveJobSearchRequest( system, user, jobQueueId, first, pageSize, 
					AdminClientUIUtilities.getSelectedDomains(), agentId, agentGroupId );
			ActiveJobSearchResults result = JobAPI.search( AdminClientUIUtilities.getAdminUserSession(), request );
			
			totalRecords = result.getTotalRecords();
			jobs = result.getActiveJobs();
			
		} catch (NoDataFoundException ndfe) {
		} catch (DAOException e) {
			LOGGER.error( e.getMessage(), e);
		}
		
		// After a NoDataFoundException or DAOException, totalRecords is still 0 and jobs is still
		// null, so the table shows no rows.
		setRowCount(totalRecords);
		return jobs;
	}
}
