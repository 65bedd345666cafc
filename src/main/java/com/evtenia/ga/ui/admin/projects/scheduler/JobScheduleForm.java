/*
 * Builds the view of a scheduled job's upcoming fire times, both as a PrimeFaces schedule model
 * and as a table model, and offers navigation to the job's edit page. preRender must run before
 * either model getter, because it fills the schedules list that both models read. Each model is
 * built on its first request and then cached for the life of the form.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.ga.core.holidays.Holiday;
import com.evtenia.ga.core.holidays.HolidayCalendars;
import com.evtenia.ga.core.holidays.HolidayRule;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.DefaultScheduleEvent;
import org.primefaces.model.DefaultScheduleModel;
import org.primefaces.model.ScheduleModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobScheduleForm implements Serializable {

	private static final long serialVersionUID = 8617399169157415387L;

	private static final Logger LOGGER = LoggerFactory.getLogger(JobScheduleForm.class);

	/**
	 * CSS style classes given to each schedule event: original for an unchanged fire time, skipped
	 * for a time that was moved, adjusted for the time it moved to, and holiday for calendar
	 * holidays.
	 */
	private static final String STYLE_CLASS_ORIGINAL_DATE = "originalJobSchedule";
	private static final String STYLE_CLASS_SKIPPED_DATE = "skippedJobSchedule";
	private static final String STYLE_CLASS_ADJUSTED_DATE = "adjustedJobSchedule";

	private static final String STYLE_CLASS_HOLIDAY_DATE = "holidayJobSchedule";

	//
	// Contains the data model
	//
	private List<Schedule> schedules = null;

	//
	// Contains the job
	//
	private ScheduledJobVO job = null;

	//
	// Holds on to the data models so we don't
	// attempt to reload them if we call getter more than once
	//
	private ScheduleModel calendarDataModel = null;
	private ListDataModel<Schedule> tableDataModel = null;

	private String calendarName = null;

	private boolean preRenderPerformed = false;

	private boolean calendarView = false;

	public JobScheduleForm() {
	}

	/**
	 * @param job
	 */
	public JobScheduleForm(ScheduledJobVO job) {
		this.job = job;
	}

	/*
	 * Loads the calendar name and the schedules once.
	 */
	public void preRender() {
		if (!preRenderPerformed) {
			loadCalendarName();
			loadSchedules();
			preRenderPerformed = true;
		}
	}

	/**
	 * @return the calendarName
	 */
	public String getCalendarName() {
		return calendarName;
	}

	public boolean isHasHolidayRule() {
		// True only when a calendar is assigned (id above zero) and a non-empty holiday rule code
		// is set; either one alone is not enough.
		return (job.getCalendarId() > 0 && !StringUtilities.isEmpty(job.getHolidayRule()));
	}

	public ScheduledJobVO getJob() {
		return job;
	}

	public ScheduleModel getCalendarDataModel() {

		// Built on the first call, and only after preRender has filled schedules, since the loop
		// below iterates over that list.
		if (calendarDataModel == null) {

			calendarDataModel = new DefaultScheduleModel();

			//
			// Add holidays first
			//
			if (job.getCalendarId() > 0) {
				// Each holiday of the assigned calendar becomes an all-day event whose start and
				// end are both its date, converted from the stored millisecond value.
				for (Holiday aHoliday : HolidayCalendars.getInstance().getCalendar(job.getCalendarId())
						.getHolidays()) {
					DefaultScheduleEvent hEvent = new DefaultScheduleEvent(aHoliday.getName(),
							new Date(aHoliday.getDate()), new Date(
							aHoliday.getDate()), STYLE_CLASS_HOLIDAY_DATE);
					hEvent.setAllDay(true);
					calendarDataModel.addEvent(hEvent);
				}
				
			}
			
			for (Schedule aSchedule : schedules) {
				if (!aSchedule.isAdjusted()) {
					DefaultScheduleEvent dse = new DefaultScheduleEvent(
							job.getName(), aSchedule.getScheduledDate(),
							aSchedule.getScheduledDate(), STYLE_CLASS_ORIGINAL_DATE);
					calendarDataModel.addEvent(dse);
				}
				else {
					//
					// First the skipped date
					//
					DefaultScheduleEvent dse = new DefaultScheduleEvent(
							job.getName(), aSchedule.getScheduledDate(),
							aSchedule.getScheduledDate(), STYLE_CLASS_SKIPPED_DATE);
					calendarDataModel.addEvent(dse);
					//
					// Then the adjusted date
					//
					String theStyleClass = STYLE_CLASS_ADJUSTED_DATE;
					// The rule code is compared case-insensitively. For a job whose rule is SKIP,
					// the replacement date is drawn in the original style; every other rule uses
					// the adjusted style.
					if (job.getHolidayRule().equalsIgnoreCase(
							HolidayRule.SKIP.getCode())) {
						//
						// This date was skipped, we should display the
						// "date" as the
						// original (scheduler)
						//
						theStyleClass = STYLE_CLASS_ORIGINAL_DATE;
					}
					DefaultScheduleEvent dse1 = new DefaultScheduleEvent(
							job.getName(), aSchedule.getAdjustedDate(),
							aSchedule.getAdjustedDate(), theStyleClass);
					calendarDataModel.addEvent(dse1);
				}
			}
		}
		
		return calendarDataModel;
	}

	public ListDataModel<Schedule> getTableDataModel() {
		if (tableDataModel == null) {
			tableDataModel = new ListDataModel<Schedule>(schedules);
		}
		return tableDataModel;
	}

	public String getTimePattern() {

		// Returns the pattern of the configured time format. Because of the cast, this works only
		// when that format is a SimpleDateFormat; otherwise a ClassCastException is thrown.
		return ((SimpleDateFormat) DPASettings.getCurrentSettings()
				.getTimeFormat()).toPattern();
	}

	private void loadCalendarName() {

		// Only a set calendar (id > 0) triggers a lookup here, matching the checks elsewhere.
		if (job.getCalendarId() > 0) {

			try {
				this.calendarName = SchedulerAPI.getCalendar(
						AdminClientUIUtilities.getAdminUserSession(),
						job.getCalendarId()).getName();
			} catch (Throwable e) {
				// Every Throwable is caught here, so a failed lookup is shown to the user and
				// logged, calendarName stays null, and rendering carries on.
				UIUtilities.addError(e);
				LOGGER.error("Error loading calendar name", e);
			}
		}

	}

	private void loadSchedules() {

		schedules = new ArrayList<Schedule>(100);

		//
		// First entry: the stored original and adjusted next fire times
		//
		if (job.getNextFireTime() != -1) {
			long sd = job.getOriginalNextFireTime();
			long fd = job.getNextFireTime();
			schedules.add(new Schedule(new Date(sd), new Date(fd)));
		}

		//
		// Following entries: each next fire time without rules next to
		// the one with all rules applied
		//
		try {
			// The field job is replaced by a clone here and then by each advanced copy. After
			// preRender, getJob, isHasHolidayRule and editScheduledJob therefore see the last
			// computed job, not the one passed to the constructor.
			job = job.clone();
			for (int i = 0; i < 99; i++) {
				// Each call is given its own clone of the current job, so neither call receives
				// the same object as the other or as job itself.
				ScheduledJobVO jobWithoutRules = TriggerUtilities
						.getNextFireTime(job.clone(), false);
				ScheduledJobVO jobWIthAllRules = TriggerUtilities
						.getNextFireTime(job.clone());
				long sd = jobWithoutRules.getNextFireTime();
				long fd = jobWIthAllRules.getNextFireTime();

				//
				// Stop when there is no further fire time
				//
				if (sd == -1 || fd == -1) {
					// Returning here ends the list early. For example, if the chain runs out on
					// the fourth iteration, schedules holds at most 4 entries: the stored one plus
					// 3 computed ones.
					return;
				}

				schedules.add(new Schedule(new Date(sd), new Date(
						fd)));
				// The next iteration starts from the rule-applied result, so each step continues
				// from the previous adjusted fire time.
				job = jobWIthAllRules;
			}
		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error("Error loading schedules", e);
		}
	}

	public String editScheduledJob() {

		//
		// Navigates to editable scheduler
		//
		try {

			ScheduledJobVO sjob = SchedulerAPI.getDetails(
					AdminClientUIUtilities.getAdminUserSession(), job);

			//
			// Special case, real editing
			//
			ConfigureScheduledJobForm cForm = new ConfigureScheduledJobForm(sjob,
					true);

			UIUtilities.getRequest().setAttribute(
					"configureScheduledJobForm",
					cForm);

			return "configureScheduledJob";

		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		} catch (ParseException e) {

			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		// Returning null after a data or parse failure keeps JSF on the current view, with the
		// error already queued for display.
		return null;
	}

	public boolean isEditScheduledJobRendered() {

		if (this.job != null) {
			return AdminClientUIUtilities.doesUserHaveSchedulerAction(
					IAMAction.SCHEDULES_EDIT, job);
		}
		return false;
	}

	/**
	 * @return the calendarView
	 */
	public boolean isCalendarView() {
		return calendarView;
	}

	/**
	 * @param calendarView the calendarView to set
	 */
	public void setCalendarView(boolean calendarView) {
		this.calendarView = calendarView;
	}

	/**
	 * Pairs two dates. In loadSchedules the first comes from jobWithoutRules (or the stored
	 * original fire time) and the second from jobWIthAllRules (or the stored next fire time).
	 */
	public class Schedule {

		private Date scheduledDate = null;
		private Date adjustedDate = null;
		private boolean adjusted = false;

		public Schedule(Date d1, Date d2) {

			scheduledDate = d1;
			adjustedDate = d2;

			// The dates are compared to the millisecond, so any difference marks the row as
			// adjusted. For example, 09:00 on the same day for both stays unadjusted, while 09:00
			// Friday paired with 09:00 Monday is adjusted.
			if (adjustedDate.compareTo(scheduledDate) != 0) {
				this.adjusted = true;
			}
		}

		/**
		 * @return the scheduledDate
		 */
		public Date getScheduledDate() {
			return scheduledDate;
		}

		/**
		 * @return the adjustedDate
		 */
		public Date getAdjustedDate() {
			return adjustedDate;
		}

		/**
		 * @return the adjusted
		 */
		public boolean isAdjusted() {
			return adjusted;
		}

		/**
		 * @param adjusted the adjusted to set
		 */
		public void setAdjusted(boolean adjusted) {
			this.adjusted = adjusted;
		}
	}
}
