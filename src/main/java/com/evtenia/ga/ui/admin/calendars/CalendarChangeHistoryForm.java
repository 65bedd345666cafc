package com.evtenia.ga.ui.admin.calendars;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

/**
 * Change history table for one holiday calendar, keyed by its id under the HOLIDAY_CALENDARS
 * component type.
 */
public class CalendarChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm
{
	private static final long serialVersionUID = -1904268413537602849L;

	private HolidayCalendarVO calendar = null;

	/**
	 * Leaves calendar null, so getCalendar returns null until another constructor is used.
	 */
	public CalendarChangeHistoryForm()
	{
	}

	public CalendarChangeHistoryForm(HolidayCalendarVO calendar)
	{
		// calendar must not be null: its id is read to key the history before the field is set.
		super(calendar.getId(), ComponentType.HOLIDAY_CALENDARS);
		this.calendar = calendar;
	}

	public HolidayCalendarVO getCalendar()
	{
		return calendar;
	}

	@Override
	public String getNavigationRule()
	{
		return "calendarChangeHistory";
	}
}
