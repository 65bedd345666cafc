/*
 * Supplies the job file audit log table with one page of events at a time. Each load call turns
 * the table's sort state into the commons sort order and stores the sort column, order and page
 * size in the user's job file audit preferences. It then searches with the filters and domains
 * fixed at construction and wraps each event for the current language. Rows are keyed by event id,
 * and getRowData finds a key by scanning only the page currently wrapped.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.JobFileAuditLogPreferences;
import com.evtenia.ga.core.event.JobFileEventUI;
import com.evtenia.ga.core.logs.JobFileAuditAPI;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazy data model for the job file audit log table.
 */
public class JobFileAuditLogDataModel extends LazyDataModel<JobFileEventUI>
{
	private static final long serialVersionUID = 1436530333372386589L;
	/**
	 * The logger.
	 */
	private static final Logger LOGGER =
		LoggerFactory.getLogger(JobFileAuditLogDataModel.class);

	/**
	 * The preferences.
	 */
	private JobFileAuditLogPreferences preferences = null;
	private List<DomainVO> domains = null;
	private List<BaseFilter> filters = null;

	/**
	 * Default constructor for the job file audit log data model.
	 *
	 * @param filters the list of filters.
	 */
	public JobFileAuditLogDataModel(List<BaseFilter> filters)
	{
		this.filters = filters;
		preferences = AdminClientUIUtilities.getUserPreferences().
			getJobFileAuditLogPreferences();
		domains = AdminClientUIUtilities.getSelectedDomains();
	}

	/**
	 * @see org.primefaces.model.LazyDataModel#load(int, int, java.lang.String,
	 *  org.primefaces.model.SortOrder, java.util.Map)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<JobFileEventUI> load(int first, int pageSize,
		String sortField, SortOrder sortOrder, Map<String,Object> filters)
	{
		// The literal "sortColumn" is replaced by the column saved in preferences, so the saved
		// sort is what gets searched and stored again.
		if("sortColumn".equals(sortField))
		{
			sortField = preferences.getSortColumnElement();
		}

		// Any sort order other than DESCENDING, including null or unsorted, searches ascending.
		com.evtenia.commons.SortOrder order =
			com.evtenia.commons.SortOrder.ASCENDING;

		if(SortOrder.DESCENDING.equals(sortOrder))
		{
			order = com.evtenia.commons.SortOrder.DESCENDING;
		}

		// Preferences are updated before the search, so they change even when the search fails.
		preferences.setSortColumnElement(sortField);
		preferences.setSortOrderElement(order.getCode());
		preferences.setPageSizeElement(pageSize);
		int rowCount = 0;
		List<JobFileEventUI> list = new ArrayList<JobFileEventUI>();

		try
		{
			JobFileAuditLogSearchResults results =
				JobFileAuditAPI.search(new JobFileAuditLogSearchRequest(
					this.filters, domains, pageSize, first,
					sortField, order));

			// This is the total of matching records, not the page size; setRowCount below gives it
			// to the table for paging.
			rowCount = results.getTotalRecords();

			if(rowCount > 0)
			{
				for(JobFileEventVO vo : results.getJobFileEvents())
				{
					list.add(new JobFileEventUI(
						AdminClientUIUtilities.getCurrentLanguage(), vo));
				}
			}
		}catch(NoDataFoundException nf)
		{
		}catch(DAOException de)
		{
			// A DAO failure is logged and shown to the user, and the table then renders empty with
			// a row count of 0.
			LOGGER.error(de.getMessage(), de);
			UIUtilities.addError(de);
		}

		setRowCount(rowCount);
		return list;
	}

	/**
	 * @see org.primefaces.model.LazyDataModel#getRowData(java.lang.String)
	 */
	public JobFileEventUI getRowData(String rowKey)
	{
		@SuppressWarnings("unchecked")
		List<JobFileEventUI> data =getWrappedData();
		// The key must be a numeric event id as built by getRowKey, or parseLong throws
		// NumberFormatException.
		long eventId = Long.parseLong(rowKey);

		for(JobFileEventUI eventUI : data)
		{
			if(eventUI.getEventId() == eventId)
			{
				return eventUI;
			}
		}

		// Null means the event is not on the page currently loaded.
		return null;
	}

	/**
	 * @see org.primefaces.model.LazyDataModel#getRowKey(java.lang.Object)
	 */
	public Object getRowKey(JobFileEventUI eventUI)
	{
		return eventUI.getEventId();
	}
}
