/*
 * Supplies a PrimeFaces lazy data table with pages of repeatable queued jobs fetched through
 * JobAPI.search. Each load call stores the requested page size in the shared preferences object,
 * limits the search to the current agent and agent group in agent mode, and sets the row count the
 * paginator relies on. Row keys are job ids, and getRowData resolves a key by scanning only the
 * rows of the last loaded page.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.RepeatableQueuedJobsPreferences;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.job.QueuedJobSearchResults;
import com.evtenia.ga.core.job.RepeatableQueuedJobSearchRequest;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will display like asyncronous data table model with all repeatable 
 * jobs in the queue using lazy load option.
 */
public class RepeatableJobQueueDataModel extends LazyDataModel<QueuedJobVO> 
{
	private static final long serialVersionUID = -5713126376896447570L;

	private static final Logger LOGGER = LoggerFactory.getLogger(RepeatableJobQueueDataModel.class);
	
	/**
	 * Supplied by the owner; load writes the page size into it, so anything else reading the same
	 * preferences sees the last size used.
	 */
	private RepeatableQueuedJobsPreferences preferences = null;
	
	public RepeatableJobQueueDataModel(RepeatableQueuedJobsPreferences preferences)
	{
		this.preferences = preferences;
	}
	
	@Override
	public QueuedJobVO getRowData(String rowKey)
    {
		List<QueuedJobVO> wrappedData = getWrappedData();
		
		// Keys come from getRowKey as job ids; a non-numeric key throws NumberFormatException, and
		// an id not on the current page yields null.
		long id = Long.parseLong(rowKey);
		for (QueuedJobVO vo : wrappedData) 
		{
			if(vo.getId() == id) return vo;
		}
		
		return null;
    }
     
	@Override
	public Object getRowKey(QueuedJobVO object) 
	{
		return object.getId();
	}
	
	/**
     * Loads one page of repeatable queued jobs and updates the row count.
     */
    public List<QueuedJobVO> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) 
    {
        List<QueuedJobVO> result = null;
        int totalRecords = 0;
        
        preferences.setPageSizeElement(pageSize);
        try
        {
        	// Outside agent mode the request is built with zero for both ids.
        	int agentId = 0;
        	int agentGroupId = 0;
        	if(AdminClientUIUtilities.isAgentMode())
        	{
        		AgentConsoleSession console = AdminClientUIUtilities.getAgentConsole();
            	agentId = console.getAgentId();
            	agentGroupId = console.getAgentGroupId();
        	}
        	
        	RepeatableQueuedJobSearchRequest request = 
        						new RepeatableQueuedJobSearchRequest(first,pageSize, AdminClientUIUtilities.getSelectedDomains(),agentId,agentGroupId);
        	QueuedJobSearchResults results = JobAPI.search(AdminClientUIUtilities.getAdminUserSession(),request);
        	totalRecords = results.getTotalRecords();
        	result =  results.getQueuedJobs();
        }
        catch(NoDataFoundException e)
        {}
        catch(DAOException e)
        {
        	LOGGER.error(e.getMessage(),e);
        }
       
        // If search throws, totalRecords stays 0 and result stays null, so the table shows no rows
        // and no pages.
        setRowCount(totalRecords);
        
        return result;
    }
}
