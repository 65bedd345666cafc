/*
 * Loads a project's job execution history one page at a time for a lazy PrimeFaces table. Each
 * load call maps the table's sort field and sort order to the application's own. It stores them
 * and the page size in the user's preferences, then asks ProjectAPI for one page of that project
 * using the filter list given at construction. The total record count becomes the table's row
 * count. Rows are keyed by job id, and getRowData searches only the page currently wrapped.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ProjectExecutionHistoryPreferences;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.project.ProjectExecutionHistoryRequest;
import com.evtenia.ga.core.project.ProjectExecutionHistoryResults;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI linked project execution history based on paged results data model
 */
public class ProjectExecutionHistoryDataModel extends LazyDataModel<JobVO> {
	private static final long serialVersionUID = -1292751323656876093L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectExecutionHistoryDataModel.class);
	
	/** project identifier of which execution history to search ? */
	private int projectId = 0;
	
	/** list of applicable filters to filter against */
	private List<BaseFilter> filters = null;
	
	/** UI preferences */
	private ProjectExecutionHistoryPreferences preferences = null;
	
	/** Creates project paging model
	 * 
	 * @param _projectId
	 * 						project identifier to search
	 * @param _filters
	 * 						list of applicable filters to filter
	 */
	public ProjectExecutionHistoryDataModel(final int _projectId, final List<BaseFilter> _filters){
		super();
		
		this.projectId = _projectId;
		this.filters = _filters;
		
		//get the client preference
		this.preferences = AdminClientUIUtilities.getUserPreferences().getProjectExecutionHistoryPreferences();
	}
	
	@Override
	public JobVO getRowData(final String rowKey) {
		// Holds only the current page, so a key from another page returns null.
		List<JobVO> projects = getWrappedData();
         
        // Parsed as a long to match job ids; a non-numeric key throws NumberFormatException.
        long jobId = Long.parseLong(rowKey);
        for (final JobVO vo : projects) {
            if(vo.getId() == jobId) {
                return vo;
            }
        }
        return null;
	}

	@Override
	public Object getRowKey(final JobVO vo) {
		return vo.getId();
	}
	
	public List<JobVO> load(final int first, final int pageSize, String sortField, final  SortOrder sortOrder, 
							final Map<String,Object> filters) {
		List<JobVO> pageResults = null;
		
		//adjust sort field
		if("sortColumn".equals(sortField))
			sortField = this.preferences.getSortColumnElement();
		
		//adjust sort order
		com.evtenia.commons.SortOrder sOrder = com.evtenia.commons.SortOrder.ASCENDING;
		// Any value other than DESCENDING, including null, gives ASCENDING.
		if(SortOrder.DESCENDING.equals(sortOrder))
			sOrder = com.evtenia.commons.SortOrder.DESCENDING;
		
		//store client preferences
		this.preferences.setSortColumnElement(sortField);
		// Preferences are updated before the search, so they follow the request even when the
		// search fails.
		this.preferences.setSortOrderElement(sOrder.getCode());
		this.preferences.setPageSizeElement(pageSize);
		
		//perform paged search
		int totalRecords = 0;
		try {
			// The table's own filters map is not used; only the filters list passed to the
			// constructor narrows the search.
			ProjectExecutionHistoryRequest request = new ProjectExecutionHistoryRequest(this.projectId,
														this.filters,sOrder.getCode(),
														sortField,first,pageSize);
			ProjectExecutionHistoryResults pageResultsData = 
				ProjectAPI.search(AdminClientUIUtilities.getAdminUserSession(), request);
			totalRecords = pageResultsData.getTotalRecords();
			pageResults = pageResultsData.getJobs();
		}
		catch (NoDataFoundException e1) {
			// No matching jobs yields a null page, and totalRecords stays 0.
			pageResults=null;
		} catch (DAOException e) {
			// After a DAOException the page is null and the row count ends up 0.
			LOGGER.error(e.getMessage(), e);
		}
		// Runs on every path, so a failed search shows an empty table.
		this.setRowCount(totalRecords);
		return pageResults;
	}
}
