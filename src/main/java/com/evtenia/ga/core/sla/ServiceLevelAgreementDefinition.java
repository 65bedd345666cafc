/*
 * Holds the schedule part of a service level agreement: a run count, a daily start and end time,
 * and the days of the week it applies to. Each value has plain accessors and *Element accessors
 * that convert to and from strings, with times going through ServiceLevelAgreementUtilities and
 * days as a comma-separated list. The formatted accessors render values with the current
 * DPASettings time format and locale. Times are stored as LocalTime, and the Date accessors
 * convert on each call. validate checks the values only for the PROJECT and TRIGGER categories and
 * reports all problems together in one ValidationException.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementDefinition extends AbstractXMLBean {

	private static Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementDefinition.class);

	public static final String TAG_NAME = "serviceLevelAgreementDefinition";
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	public ServiceLevelAgreementDefinition clone() {
		// Returns a new instance with default field values; the run count, times and days of this
		// object are not carried over.
		return new ServiceLevelAgreementDefinition();
	}
	
	public void inflateXML() {		
	    // Not needed as there are no XMLbean attributes
	}

	public void deflateXML() {
	    // Not needed as there are no XMLbean attributes
	}
	
	/**
	 * Checks every rule before throwing, so a caller gets all error messages at once, each
	 * localised through ServiceLevelAgreementMessages. For any category other than PROJECT or
	 * TRIGGER, including null, nothing is checked and the method returns normally.
	 */
	public void validate(ServiceLevelAgreementCategory type, Locale locale) throws ValidationException {
		List<Message> messages = new ArrayList<>();		
		if (ServiceLevelAgreementCategory.PROJECT.equals(type) || ServiceLevelAgreementCategory.TRIGGER.equals(type)) {
			if (daysToRun == null || daysToRun.length == 0) {
				String value = ServiceLevelAgreementMessages.getUIString("error.daysToRunRequired", locale);
				messages.add(new Message(Message.Severity.ERROR, value));
			}
			if (startTime == null) {
				String value = ServiceLevelAgreementMessages.getUIString("error.startTimeRequired", locale);
				messages.add(new Message(Message.Severity.ERROR, value));
			}
			if (endTime == null) {
				String value = ServiceLevelAgreementMessages.getUIString("error.endTimeRequired", locale);
				messages.add(new Message(Message.Severity.ERROR, value));
			}
			// Equal times pass because isAfter is strict; for example, a start of 10:00 with an
			// end of 09:00 adds the start-after-end error, while 09:00 to 09:00 does not.
			if (startTime != null && endTime != null && startTime.isAfter(endTime)) {
				String value = ServiceLevelAgreementMessages.getUIString("error.startTimeAfterEndTime", locale);
				messages.add(new Message(Message.Severity.ERROR, value));
			}
		}
		// Messages are only collected above, so this single throw is the one exit that reports
		// failures.
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}
	
	
	/* --------------------------------------------------------------- */
	/* Getters and setters */
	/* --------------------------------------------------------------- */
	
	public int getRunCount() { return this.runCount; }	
	public void setRunCount(int runCount) {this.runCount = runCount; }	
	/**
	 * The Element accessors read and write the same runCount field as the plain ones, so both
	 * names always see the same value.
	 */
	public int getRunCountElement() { return this.runCount; }	
	public void setRunCountElement(int runCount) {this.runCount = runCount; }

	/**
	 * Converts the stored LocalTime on every call, so a later change to the returned Date does not
	 * change this object.
	 */
	public Date getStartTime() { return ServiceLevelAgreementUtilities.toDate(this.startTime); }	
	public LocalTime getStartLocalTime() { return this.startTime; }
	public void setStartTime(Date date) {this.startTime = ServiceLevelAgreementUtilities.toLocalTime(date); }
	public String getStartTimeElement() {
		try {
			return ServiceLevelAgreementUtilities.toTime(this.startTime);
		} catch (ParseException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}
	/**
	 * If parsing fails, the exception is only logged and the assignment never happens, so the
	 * previous start time stays in place.
	 */
	public void setStartTimeElement(String startTime) {
		try {
			this.startTime = ServiceLevelAgreementUtilities.toLocalTime(startTime);
		} catch (ParseException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	/**
	 * Uses the global current settings rather than a per-user locale, so the display follows
	 * whatever format DPASettings holds at call time.
	 */
	public String getFormattedStartTime() {
		return DPASettings.getCurrentSettings().getTimeFormat().format(getStartTime());		
	}
	
	public Date getEndTime() { return ServiceLevelAgreementUtilities.toDate(this.endTime); }	
	/**
	 * When the stored end equals the LocalTime form of
	 * ServiceLevelAgreementUtilities.getEpochEndOfDay(), the seconds are set to 59 for the
	 * returned value only; the field itself is left unchanged, and getEndTime does not apply this
	 * adjustment.
	 */
	public LocalTime getEndLocalTime() {
		LocalTime permittedEnd = ServiceLevelAgreementUtilities.toLocalTime( ServiceLevelAgreementUtilities.getEpochEndOfDay());
		if( this.endTime.equals( permittedEnd)) {
			return this.endTime.withSecond(59);
		} else {
			return this.endTime;	
		}
	}
	public void setEndTime(Date date) {this.endTime = ServiceLevelAgreementUtilities.toLocalTime(date); }
	public String getEndTimeElement() {
		try {
			return ServiceLevelAgreementUtilities.toTime(this.endTime);
		} catch (ParseException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}
	/**
	 * As with the start time, a failed parse is logged and the earlier end time is kept.
	 */
	public void setEndTimeElement(String endTime) {
		try {
			this.endTime = ServiceLevelAgreementUtilities.toLocalTime(endTime);
		} catch (ParseException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	public String getFormattedEndTime() {
		// Goes through getEndLocalTime, so the displayed end includes the seconds-59 adjustment
		// that getEndTime and getEndTimeElement leave out.
		return DPASettings.getCurrentSettings().getTimeFormat().format( ServiceLevelAgreementUtilities.toDate( getEndLocalTime()));		
	}
	
	public int[] getDaysToRun() { return this.daysToRun; }	
	public void setDaysToRun(int[] daysToRun) {this.daysToRun = daysToRun; }
	/**
	 * Joins the values without spaces, for example {1, 3, 5} becomes "1,3,5"; a null array gives
	 * null, and an empty array gives an empty string.
	 */
	public String getDaysToRunElement( ) { 
		if (this.daysToRun == null) return null;
		String[] values = new String[this.daysToRun.length];
		for (int i = 0; i < this.daysToRun.length; i++) {			
			values[i] = String.valueOf(this.daysToRun[i]);
		}	
		return String.join(",", values);
	}
	/**
	 * An empty input returns early and leaves the existing array untouched rather than clearing
	 * it. Otherwise the array is rebuilt from the split items, so "2,4" replaces any earlier days
	 * with {2, 4}.
	 */
	public void setDaysToRunElement(String daysToRun) {
		if (StringUtilities.isEmpty(daysToRun)) return;
		String[] items = daysToRun.split(",");		
		this.daysToRun = new int[items.length];		
		for (int i = 0; i < items.length; i++) {	
			try {
				// Items are not trimmed, so " 4" fails to parse; a failed item is logged and keeps
				// the int default 0 while the other items are still read.
				this.daysToRun[i] = Integer.parseInt(items[i]);
			} catch (NumberFormatException e) {
				LOGGER.error(e.getMessage(), e);				
			}
		}		
	}	
	/**
	 * Each value must lie in 1 to 7 (Monday to Sunday), because DayOfWeek.of throws for anything
	 * else. For example, {1, 5} prints the short names of Monday and Friday in the settings
	 * locale, joined by ", ".
	 */
	public String getFormattedDaysToRun( ) {
		if (this.daysToRun == null) return "";
		String[] values = new String[this.daysToRun.length];
		for (int i = 0; i < this.daysToRun.length; i++) {
			DayOfWeek day = DayOfWeek.of(this.daysToRun[i]);
			values[i] = day.getDisplayName(TextStyle.SHORT, DPASettings.getCurrentSettings().getLocale());
		}
		return String.join(", ", values);		
	}	

	/* --------------------------------------------------------------- */
	/* Data Members */
	/* --------------------------------------------------------------- */
	
	private int runCount = 1;
	
	/**
	 * Stays null until a setter succeeds; validate treats null as missing for PROJECT and TRIGGER
	 * agreements.
	 */
	private LocalTime startTime = null;

	private LocalTime endTime = null;

	/**
	 * Holds ISO day-of-week numbers in the order they were given; duplicates are kept as they are.
	 */
	private int[] daysToRun = null;	
}
