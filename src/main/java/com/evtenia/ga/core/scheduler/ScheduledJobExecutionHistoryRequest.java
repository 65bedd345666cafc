/*
 * Describes a paginated request for one scheduled job's execution history. The filters are kept
 * here, and the sort, offset and page size go into the SearchRequest fields.
 */
package com.evtenia.ga.core.scheduler;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import java.util.List;

public class ScheduledJobExecutionHistoryRequest extends SearchRequest
{
	private ScheduledJobVO scheduledJob = null;
	
	private List<BaseFilter> filters = null;
	
	public ScheduledJobExecutionHistoryRequest(ScheduledJobVO scheduledJob, List<BaseFilter> filters, String sortOrder, String sortColumn, int offset, int itemsPerPage)
	{
		this.scheduledJob = scheduledJob;
		this.filters = filters;
		// The sort order arrives as text and is converted with SortOrder.parse. This constructor
		// always sets paginated to true.
		this.sortOrder = SortOrder.parse(sortOrder);
		this.sortColumn = sortColumn;
		this.offset = offset;
		this.itemsPerPage = itemsPerPage;
		this.paginated = true;
	}
	
	public ScheduledJobVO getScheduledJob()
	{
		return scheduledJob;
	}
	
	public List<BaseFilter> getFilters()
	{
		return filters;
	}
}
