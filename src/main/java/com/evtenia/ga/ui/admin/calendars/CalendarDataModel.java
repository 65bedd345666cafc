package com.evtenia.ga.ui.admin.calendars;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ListCalendarsPreferences;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.core.scheduler.HolidayCalendarResults;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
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
 * Pages the holiday calendars into the calendar list, sorted and sized as the user's list
 * preferences say; each load stores the sort and page size back into them.
 */
public class CalendarDataModel extends LazyDataModel<HolidayCalendarVO> {
	private static final long serialVersionUID = 1930261460380744731L;
	private static final Logger LOGGER = LoggerFactory.getLogger(CalendarDataModel.class);

	private ListCalendarsPreferences preferences = null;

	public CalendarDataModel() {
		this.preferences = AdminClientUIUtilities.getUserPreferences().getListCalendarsPreferences();
	}

	/**
	 * Looks up the row among the calendars of the current page, by id.
	 */
	@Override
	public HolidayCalendarVO getRowData(String rowKey) {
		@SuppressWarnings("unchecked")
		List<HolidayCalendarVO> calendars = getWrappedData();
		if (calendars != null) {
			for (HolidayCalendarVO calendar : calendars) {
				if (String.valueOf(calendar.getId()).equals(rowKey)) {
					return calendar;
				}
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(HolidayCalendarVO calendar) {
		return String.valueOf(calendar.getId());
	}

	@Override
	public List<HolidayCalendarVO> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {
		// "sortColumn" stands for the sort saved in the preferences.
		if (sortField == null || "sortColumn".equals(sortField)) {
			sortField = preferences.getSortColumnElement();
		}
		com.evtenia.commons.SortOrder order = com.evtenia.commons.SortOrder.ASCENDING;
		if (SortOrder.DESCENDING.equals(sortOrder)) {
			order = com.evtenia.commons.SortOrder.DESCENDING;
		}
		preferences.setSortColumnElement(sortField);
		preferences.setSortOrderElement(order.getCode());
		preferences.setPageSizeElement(pageSize);

		SearchRequest request = new SearchRequest();
		request.setPaginated(true);
		request.setOffset(first);
		request.setItemsPerPage(pageSize);
		request.setSortColumn(sortField);
		request.setSortOrder(order);

		List<HolidayCalendarVO> calendars = new ArrayList<HolidayCalendarVO>();
		int total = 0;
		try {
			HolidayCalendarResults results = SchedulerAPI.getCalendars(AdminClientUIUtilities.getAdminUserSession(), request);
			total = results.getTotalRecords();
			if (results.getCalendars() != null) {
				calendars = results.getCalendars();
			}
		}
		catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		setRowCount(total);
		return calendars;
	}
}
