/*
 * Supplies PrimeFaces table pages of completed jobs, filtered by the filter list given at
 * construction and the domains selected at that time. Each load resolves the placeholder sort
 * column and maps the table's sort order onto the commons SortOrder. It writes column, order and
 * page size back to the user's completed-jobs preferences before searching. Agent and agent-group
 * ids are added in agent mode, the search total becomes the row count, and rows are keyed by job
 * id.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.CompletedJobsPreferences;
import com.evtenia.ga.core.job.CompletedJobSearchRequest;
import com.evtenia.ga.core.job.CompletedJobSearchResults;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompletedJobDataModel extends LazyDataModel<JobVO>{

	private static final long serialVersionUID = 5516053358342745039L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger( CompletedJobDataModel.class );
	
	private List<BaseFilter> filters = null;
	/**
	 * Captured once in the constructor, so a later change of selected domains takes effect only in
	 * a new model.
	 */
	private List<DomainVO> domains = null;
	private CompletedJobsPreferences preferences = null;
	
	public CompletedJobDataModel( List<BaseFilter> filters ) {
		this.filters = filters;
		this.domains = AdminClientUIUtilities.getSelectedDomains();
		preferences = AdminClientUIUtilities.getUserPreferences().getCompletedJobsPreferences();
	}

	/* (non-Javadoc)
	 * @see org.primefaces.model.LazyDataModel#getRowData(java.lang.String)
	 */
	@Override
	public JobVO getRowData( String rowKey ) { 
		List<JobVO> datasource = getWrappedData();
		long key = Long.parseLong(rowKey);
	    // Only the current page is scanned; a key from another page gives null.
	    for( JobVO ui : datasource ) {
	      if( ui.getId() == key ) {
	        return ui;
	      }
	    }
	    return null;
	}

	@Override
	public Object getRowKey( JobVO vo ) {
		return vo.getId();
	}

	
	/**
	 * The table's filter map is not used; filtering comes from the filters passed to the
	 * constructor.
	 */
	public List<JobVO> load( int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filterMap ) {
		
		// The placeholder column name means the saved sort column
		if( "sortColumn".equals(sortField) ) {
			// Resolved before the preferences are written, so the placeholder never replaces the
			// saved column or reaches the search.
			sortField = preferences.getSortColumnElement();
		}
		
		List<JobVO> jobList = null;
		int totalRecords = 0;
		
		// Convert the sort order
		com.evtenia.commons.SortOrder sOrder = com.evtenia.commons.SortOrder.ASCENDING;
		// Any order other than DESCENDING, including an unsorted or null one, becomes ASCENDING.
		if( SortOrder.DESCENDING.equals(sortOrder) ) {
			sOrder = com.evtenia.commons.SortOrder.DESCENDING;
		}
		// Stored before the search, so the choice is kept even when the search fails.
		preferences.setSortColumnElement(sortField);
		preferences.setSortOrderElement( sOrder.getCode() );
		preferences.setPageSizeElement(pageSize);
		
		try {
			
			// -1 is sent for both ids when the console is not in agent mode.
			int agentId = -1;
			int agentGroupId = -1;
			
			if( AdminClientUIUtilities.isAgentMode()) {
				AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
				agentId = agentConsole.getAgentId();
				agentGroupId = agentConsole.getAgentGroupId();
			}
			
			CompletedJobSearchRequest req = new CompletedJobSearchRequest( filters, domains, pageSize, first, sortField, sOrder, agentId, agentGroupId );
			CompletedJobSearchResults results = JobAPI.search( req );
			totalRecords = results.getTotalRecords();
			jobList = results.getJobs();
			
		} catch (NoDataFoundException ndfe) {
		} catch (DAOException e) {
			LOGGER.error( e.getMessage(), e);
		}
		
		// After NoDataFoundException or DAOException, the row count is 0 and the returned list is
		// null.
		setRowCount(totalRecords);
		return jobList;
	}
}
