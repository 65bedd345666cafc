/*
 * Carries a paginated search for one project's execution history: the project id and filters, plus
 * sort and paging values stored in inherited SearchRequest fields.
 */
package com.evtenia.ga.core.project;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;

import java.util.List;

public class ProjectExecutionHistoryRequest extends SearchRequest 
{
	private int projectId = 0;
	private List<BaseFilter> filters = null;

	/**
	 * Constructor.
	 */
	public ProjectExecutionHistoryRequest(int projectId, List<BaseFilter> filters,
			String sortDirection, String sortColumn,
		int offset, int itemsPerPage)
	{
		super();

		this.projectId = projectId;
		this.filters = filters;

		// The direction argument comes before the column argument; the direction text is turned
		// into a SortOrder by SortOrder.parse.
		this.sortOrder = SortOrder.parse(sortDirection);
		this.sortColumn = sortColumn;

		this.offset = offset;
		this.itemsPerPage = itemsPerPage;
		this.paginated = true;
	}

	/**
	 * @return the projectId
	 */
	public int getProjectId()
	{
		return this.projectId;
	}

	/**
	 * @return the filters.
	 */
	public List<BaseFilter> getFilters()
	{
		return this.filters;
	}
}
