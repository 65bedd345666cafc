package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.TriggerValidationWorker;
import com.evtenia.ga.core.holidays.HolidayRule;

import java.util.Calendar;
import java.util.Date;

/**
 * Form state for a scheduler trigger. The UI edits local Calendar copies of the dates, and
 * setDates() writes them back into the trigger.
 */
public abstract class AbstractTriggerForm {

	protected AbstractTrigger trigger = null;
	
	protected boolean endDateSpecified = false;

	//
	// Local copies of the trigger dates for the UI
	//
	protected Calendar endDate = null;
	protected Calendar startDate = null;
	protected Calendar fireTime = null;

	//
	// Holiday management
	//
	protected HolidayRule holidayRule = null;
	
	public AbstractTriggerForm() {

		// This calls the overridable createTrigger() from the constructor, so subclass fields are
		// not yet initialised when it runs. The subclass sets its typed reference after super()
		// returns.
		trigger = createTrigger();
		//
		// Load local variables (start date, fire date/time, end date)
		//
		this.startDate = trigger.getStartDate();
		this.fireTime = trigger.getFireTime();
		this.endDate = trigger.getEndDate();
	}

	/**
	 * @param trigger
	 */
	public AbstractTriggerForm(AbstractTrigger trigger) {
		
		this.trigger = trigger;
		
		//
		// Load local variables (start date, fire date/time, end date)
		//
		this.startDate = trigger.getStartDate();
		this.fireTime = trigger.getFireTime();
		this.endDate = trigger.getEndDate();
	}

	public Date getEndDate() {

		if (endDate != null) {
			// A null end date means the trigger has no end date.
			return toDate(endDate);
		}
		return null;
	}

	/**
	 * @param endDate
	 */
	public void setEndDate(Date endDate) {

		this.endDate = toCalendar(endDate);
	}

	public Date getFireTime() {

		return toDate(fireTime);
	}

	/**
	 * @param fireTime
	 */
	public void setFireTime(Date fireTime) {

		this.fireTime = toCalendar(fireTime);
	}

	public Date getStartDate() {

		return toDate(startDate);
	}

	/**
	 * @param startDate
	 */
	public void setStartDate(Date startDate) {

		this.startDate = toCalendar(startDate);
	}

	/**
	 * The check uses the local copies, so it runs before setDates() has pushed any edits into the
	 * trigger.
	 */
	public boolean validateDates() {
		return TriggerValidationWorker.validateDates(startDate, endDate, fireTime);
	}
	
	/**
	 * Copies the local dates into the trigger.
	 */
	public void setDates() {

		// The end date is cleared first so that the start and fire times are set without an old
		// end date already on the trigger.
		this.trigger.setEndDate(null);

		// A null start date or fire time leaves the trigger's current value as it is. The end date
		// is always overwritten, even with null.
		if (this.startDate != null) {
			this.trigger.setStartDate(this.startDate);
		}
		if (this.fireTime != null) {
			this.trigger.setFireTime(this.fireTime);
		}
		this.trigger.setEndDate(this.endDate);
	}

	public boolean isEndDateSpecified() {
		// This is true if the user ticked the option or an end date is already loaded, so an
		// existing end date shows as specified.
		return endDateSpecified || endDate != null;
	}

	/**
	 * @param endDateSpecified
	 */
	public void setEndDateSpecified(boolean endDateSpecified) {
		this.endDateSpecified = endDateSpecified;
	}

	public abstract AbstractTrigger createTrigger();

	public AbstractTrigger getTrigger() {
		return trigger;
	}

	/**
	 * Clears the end date when no end date is specified.
	 */
	public void endDateChanged() {

		// When the user unticks the end date option, the end date is dropped, so setDates() later
		// clears it on the trigger.
		if (!this.endDateSpecified) {
			this.setEndDate(null);
		}
	}

	/**
	 * Convert a date to a UI Calendar
	 * 
	 * @param date
	 * @return calendar representation of the date
	 */
	public static Calendar toCalendar(Date date) {

		if (date == null) {
			return null;
		}

		// The result uses the default time zone and locale. A null date gives a null Calendar,
		// which the getters map back to a null Date.
		Calendar result = Calendar.getInstance();
		result.setTime(date);

		return result;
	}

	/**
	 * Convert a UI calendar to a date
	 * 
	 * @param cal
	 * @return date of the calendar
	 */
	public static Date toDate(Calendar cal) {

		if (cal == null) {
			return null;
		}

		return cal.getTime();
	}

	public String getCurrentTime() {

		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date());
	}

	public HolidayRule getHolidayRule() {
		return holidayRule;
	}

	public void setHolidayRule(HolidayRule holidayRule) {
		this.holidayRule = holidayRule;
	}
	
}
