package com.evtenia.ga.ui.admin.calendars;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.HolidayVO;
import com.evtenia.ga.data.db.scheduler.HolidayVOComparable;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.scheduler.AdminClientSchedulerActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

/**
 * Backs the page that adds, edits, copies or shows a holiday calendar. The holidays are edited as
 * rows that keep an id while the page is open; on an update the rows as they were loaded go along
 * with the new ones, so the admin log can tell changed, removed and added holidays apart.
 * Holidays may lie from 1 January 1970 to 31 December 2099.
 */
public class ConfigureCalendarForm implements Serializable
{
	private static final long serialVersionUID = -8141927265520833304L;

	/**
	 * What the page does with the calendar: add a new one, edit it, or save a copy of it.
	 */
	public enum Mode
	{
		ADD, EDIT, COPY;
	}

	/**
	 * Built in the server's default time zone, so the bounds are local midnight on those days.
	 */
	private static final Date MIN_DATE = new GregorianCalendar(1970, Calendar.JANUARY, 1).getTime();
	private static final Date MAX_DATE = new GregorianCalendar(2099, Calendar.DECEMBER, 31).getTime();

	private HolidayCalendarVO calendar = null;
	private Mode mode = Mode.ADD;
	private List<HolidayVO> holidays = null;
	private Set<HolidayVO> oldHolidays = null;
	private HolidayVO selectedHoliday = null;
	/**
	 * Ids start at 1 and only grow, so a row added on the page never shares an id with a loaded
	 * one.
	 */
	private int nextCompareId = 1;

	/**
	 * A new, empty calendar.
	 */
	public ConfigureCalendarForm()
	{
		this(new HolidayCalendarVO());
	}

	public ConfigureCalendarForm(HolidayCalendarVO calendar)
	{
		this.calendar = calendar;
		this.holidays = new ArrayList<HolidayVO>();
		// Keeps the holidays in load order.
		this.oldHolidays = new LinkedHashSet<HolidayVO>();
		if (calendar.getHolidays() != null)
		{
			for (HolidayVO holiday : calendar.getHolidays())
			{
				// Both copies get the same id so a changed row can be paired with its loaded form.
				int id = nextCompareId++;
				// Two separate copies: edits to a row on the page leave oldHolidays as loaded.
				holidays.add(copy(holiday, id));
				oldHolidays.add(copy(holiday, id));
			}
		}
	}

	private static HolidayVOComparable copy(HolidayVO holiday, int compareId)
	{
		HolidayVOComparable row = new HolidayVOComparable(compareId);
		row.setName(holiday.getName());
		// The date is copied because Date is mutable; a null date stays null.
		row.setDate(holiday.getDate() == null ? null : new Date(holiday.getDate().getTime()));
		return row;
	}

	public Mode getMode()
	{
		return mode;
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	public boolean isEditMode()
	{
		return mode == Mode.EDIT;
	}

	public HolidayCalendarVO getCalendar()
	{
		return calendar;
	}

	public List<HolidayVO> getHolidays()
	{
		return holidays;
	}

	public void rowClicked(ActionEvent event)
	{
		selectedHoliday = (HolidayVO) TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Adds an empty row at the end; empty rows are dropped on save.
	 */
	public void addHoliday()
	{
		// The new row has no name or date.
		holidays.add(new HolidayVOComparable(nextCompareId++));
	}

	public void deleteHoliday()
	{
		if (selectedHoliday != null)
		{
			holidays.remove(selectedHoliday);
			selectedHoliday = null;
		}
	}
	/**
	 * Saves the calendar: a new calendar (added or copied) needs the create action, an existing one
	 * the edit action on it. Goes back to the list when saved; otherwise stays with the errors.
	 */
	public String save()
	{
		// An id of 0 is taken as a calendar not stored yet, so only the create action is checked.
		boolean allowed = calendar.getId() == 0
				? AdminClientUIUtilities.doesUserHaveAction(IAMAction.HOLIDAYCALENDARS_CREATE)
				: AdminClientUIUtilities.doesUserHaveHolidayCalendarAction(IAMAction.HOLIDAYCALENDARS_EDIT, calendar);
		if (!allowed)
		{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			// A null outcome keeps the user on this page.
			return null;
		}
		if (AdminClientSchedulerActions.saveCalendar(holidays, calendar, MIN_DATE, MAX_DATE, oldHolidays).isSuccessful())
		{
			// Keeps the save messages across the navigation to the list page.
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			return "listCalendars";
		}
		return null;
	}

	public String cancel()
	{
		return "listCalendars";
	}
}
