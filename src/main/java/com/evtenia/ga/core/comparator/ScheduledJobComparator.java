/*
 * Compares two scheduled-job records field by field and collects the differences as a list of
 * DifferenceResult entries with localized labels. compare walks the general fields, the job queue,
 * the status, the priorities and the job name. It goes into schedule detail only when the check on
 * the friendly trigger type names returns false. That detail step parses both trigger definitions
 * and repeat definitions into instance fields, then dispatches on the first trigger's class to
 * helpers that compare holiday and repeat options. After that come the notification settings and
 * the job data.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.scheduler.DailyWithIntervalTrigger;
import com.evtenia.dpa.scheduler.FixedRateTrigger;
import com.evtenia.dpa.scheduler.MonthlyTrigger;
import com.evtenia.dpa.scheduler.OneTimeTrigger;
import com.evtenia.dpa.scheduler.RepetitionRuleType;
import com.evtenia.dpa.scheduler.StartupTrigger;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.scheduler.WeeklyTrigger;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.projects.scheduler.RepetitionOptionsForm;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Shared state lives in instance fields: the two schedules and the session come from the
 * constructor, while the triggers and repetition forms are filled only inside compare, so the
 * private compare helpers must run after that point.
 */
public class ScheduledJobComparator extends GenericComparator
{
	ScheduledJobVO schedule1 = null;
	ScheduledJobVO schedule2 = null;
	UserSession userSession = null;
	Trigger trigger1 = null;
	Trigger trigger2 = null;
	RepetitionOptionsForm repeat1 = null;
	RepetitionOptionsForm repeat2 = null;
	
	/**
	 * Leaves every field null; compare dereferences both schedules straight away, so this instance
	 * cannot be compared until the schedules are set.
	 */
	ScheduledJobComparator(){}
	
	/**
	 * The session is used only for the holiday calendar lookups; the job queue lookups create
	 * their own SystemSession.
	 */
	ScheduledJobComparator(ScheduledJobVO v1, ScheduledJobVO v2, UserSession us)
	{
		this.schedule1 = v1;
		this.schedule2 = v2;
		this.userSession = us;
	}// ScheduledJobComparator

	@Override
	public List<DifferenceResult> compare() throws ParseException, DAOException
	{ 
		// Results are appended in the order of these calls, so moving a check changes where it
		// appears in the returned list.
		checkField("label.name", schedule1.getName(), schedule2.getName());
		checkField("label.domain", schedule1.getDomain().getName(), schedule2.getDomain().getName());
		checkField("label.description", schedule1.getDescription(), schedule2.getDescription());    
		
		// When both project locations are null, no project entry is checked at all; one-sided
		// nulls pass null in place of the missing location.
		if( (schedule1.getProjectLocation() != null) && (schedule2.getProjectLocation() != null) )
			checkField("label.project", schedule1.getProjectLocation().getLocation(), schedule2.getProjectLocation().getLocation());
		else if( (schedule1.getProjectLocation() == null) && (schedule2.getProjectLocation() != null ) )
			checkField("label.project", null, schedule2.getProjectLocation().getLocation());
		else if( (schedule1.getProjectLocation() != null) && (schedule2.getProjectLocation() == null ) )
			checkField("label.project", schedule1.getProjectLocation().getLocation(), null);
		
		checkField("label.user", schedule1.getRunUser(), schedule2.getRunUser());
		// The extra remark key goes to the checkField overload used for the password field rather
		// than the three-argument form used elsewhere.
		checkField("label.password", schedule1.getPassword(), schedule2.getPassword(), "remark.password");
		
		// A queue id with no matching queue is replaced by an empty JobQueueVO, so the name check
		// below still runs instead of the NoDataFoundException ending the comparison.
		JobQueueVO queue1 = null;
		JobQueueVO queue2 = null;
		try {
			queue1 = JobQueueAPI.getQueue(new SystemSession(), schedule1.getJobQueueId());
		}
		catch(NoDataFoundException nfe) {
			queue1 = new JobQueueVO();
		}
		try {
			queue2 = JobQueueAPI.getQueue(new SystemSession(), schedule2.getJobQueueId());
		}
		catch(NoDataFoundException nfe) {
			queue2 = new JobQueueVO();
		}	
		checkField("label.job.queue", queue1.getName(), queue2.getName());
		
		// Active flags are turned into localized status labels so the result shows readable text
		// rather than booleans.
		String status1 = "";
		String status2 = "";
		if (schedule1.isActive()) {status1 = getBundleString("label.status.active");} 
		else {status1 = getBundleString("label.status.inactive");}
		if (schedule2.isActive()) {status2 = getBundleString("label.status.active");} 
		else {status2 = getBundleString("label.status.inactive");}
		checkField("label.status", status1, status2);
		
		checkField("label.queue.priority", schedule1.getQueuePriority(), schedule2.getQueuePriority());
		checkField("label.run.priority", schedule1.getRunPriority(), schedule2.getRunPriority());
		
		checkField("label.job.name", schedule1.getJobName(), schedule2.getJobName());
		
		// The return value of the type-name check decides whether the schedule text, triggers and
		// repeat options are examined; otherwise the whole block is skipped.
		boolean changesFound = false;
		String type1 = getFriendlyTriggerType(schedule1.getTriggerType());
		String type2 = getFriendlyTriggerType(schedule2.getTriggerType());    
		if (!checkField("label.schedule", type1, type2)) {changesFound=true;}
	
		if (changesFound)
		{
			checkField("label.schedule", schedule1.getSchedule(), schedule2.getSchedule());
			
			// Both trigger and repeat definitions are parsed here and kept in fields because the
			// dispatch below and compareRepeatOptions read them.
			this.trigger1 = TriggerUtilities.parseTriggerDefinition(schedule1.getTriggerDefinition());
			this.trigger2 = TriggerUtilities.parseTriggerDefinition(schedule2.getTriggerDefinition());
			
			this.repeat1 = new RepetitionOptionsForm(this.schedule1.getRepeatDefinition());
			this.repeat2 = new RepetitionOptionsForm(this.schedule2.getRepeatDefinition());
		    
		    // Dispatch uses only trigger1's runtime class and casts trigger2 to the same class. A
		    // startup trigger adds nothing, and a class not listed here adds no repeat or holiday
		    // entries.
		    if (trigger1 instanceof FixedRateTrigger) {compareFixedRateTrigger((FixedRateTrigger) trigger1,(FixedRateTrigger) trigger2);}
		    else if (trigger1 instanceof OneTimeTrigger) {compareOneTimeTrigger((OneTimeTrigger) trigger1,(OneTimeTrigger) trigger2);}
		    else if (trigger1 instanceof StartupTrigger) {/* do nothing */}
		    else if (trigger1 instanceof WeeklyTrigger) {compareWeeklyTrigger((WeeklyTrigger) trigger1,(WeeklyTrigger) trigger2);}
		    else if (trigger1 instanceof MonthlyTrigger) {compareMonthlyTrigger((MonthlyTrigger) trigger1,(MonthlyTrigger) trigger2);}
		    else if (trigger1 instanceof DailyWithIntervalTrigger) {compareDailyTrigger((DailyWithIntervalTrigger) trigger1,(DailyWithIntervalTrigger) trigger2);}
		}// if 
		
		// send on success
		checkField("label.complete.normal.email", schedule1.getOnSuccessEmails(), schedule2.getOnSuccessEmails());
		// The attach-log flags are passed to checkField as booleans, unlike the status flags
		// above, which are converted to labels first.
		checkField("label.complete.normal.include", schedule1.isOnSuccessAttachJobLog(), schedule2.isOnSuccessAttachJobLog());

		// send on failure
		checkField("label.complete.fail.email", schedule1.getOnFailureEmails(), schedule2.getOnFailureEmails());
		checkField("label.complete.fail.include", schedule1.isOnFailureAttachJobLog(), schedule2.isOnFailureAttachJobLog());
		
		// Job data is compared with equals as a whole; any difference adds one generic
		// project-variables entry built from two bundle strings, without the values themselves.
		JobData jobData1 = schedule1.getJobData();
		JobData jobData2 = schedule2.getJobData();
		
		// Both null counts as no change; exactly one null is reported the same way as unequal
		// data.
		if( (jobData1 != null) && (jobData2 != null) )
		{
			if (!jobData1.equals(jobData2))
			{
				// project variables are different
				this.result = new DifferenceResult(getBundleString("label.project.variables"), getBundleString("remark.project.variables"));
				compareResults.add(result);
			}
		}
		else if( (jobData1 != null) && (jobData2 == null) )
		{
			// project variables are different
			this.result = new DifferenceResult(getBundleString("label.project.variables"), getBundleString("remark.project.variables"));
			compareResults.add(result);
		}
		else if( (jobData1 == null) && (jobData2 != null) )
		{
			// project variables are different
			this.result = new DifferenceResult(getBundleString("label.project.variables"), getBundleString("remark.project.variables"));
			compareResults.add(result);
		}
		
		// This is the inherited compareResults list that every checkField call above appends to.
		return compareResults;
	}// compare
	
	
	/**
	 * Fixed-rate triggers put repeat options before holiday options in the results; the weekly,
	 * monthly and daily helpers use the reverse order.
	 */
	private void compareFixedRateTrigger(FixedRateTrigger t1, FixedRateTrigger t2) throws DAOException
	{
		compareRepeatOptions();
		compareHolidayOptions();
	}// compareFixedRateTrigger
	
	/**
	 * Only repeat options are compared for one-time triggers; no holiday calendar lookup happens.
	 */
	private void compareOneTimeTrigger(OneTimeTrigger t1, OneTimeTrigger t2)
	{
		compareRepeatOptions();
	}// compareOneTimeTrigger
	
	private void compareWeeklyTrigger(WeeklyTrigger t1, WeeklyTrigger t2) throws DAOException
	{
		compareHolidayOptions();
		compareRepeatOptions();
	}// compareWeeklyTrigger
	
	private void compareMonthlyTrigger(MonthlyTrigger t1, MonthlyTrigger t2) throws DAOException
	{
		compareHolidayOptions();
		compareRepeatOptions();
	}// compareMonthlyTrigger
	
	private void compareDailyTrigger(DailyWithIntervalTrigger t1, DailyWithIntervalTrigger t2) throws DAOException
	{
		compareHolidayOptions();
		compareRepeatOptions();
	}// compareDailyTrigger
	
	/**
	 * Looks up each schedule's holiday calendar with the user session, compares the calendar
	 * names, then compares the holiday rules as localized labels.
	 */
	private void compareHolidayOptions() throws DAOException
	{
		// A calendar id with no match becomes an empty HolidayCalendarVO, so the name check still
		// runs.
		HolidayCalendarVO calendarVO1 = null;
		HolidayCalendarVO calendarVO2 = null;
		try {
			calendarVO1 = SchedulerAPI.getCalendar(this.userSession, this.schedule1.getCalendarId());
		}
		catch(NoDataFoundException nfe) {
			calendarVO1 = new HolidayCalendarVO();
		}
		try {
			calendarVO2 = SchedulerAPI.getCalendar(this.userSession, this.schedule2.getCalendarId());
		}
		catch(NoDataFoundException nfe) {
			calendarVO2 = new HolidayCalendarVO();
		}
		checkField("label.calendar.name", calendarVO1.getName(), calendarVO2.getName());
		
		// Rule codes S, P and N map to the skip, previous and next labels, matched ignoring case,
		// so "s" and "S" give the same label; a null or any other code leaves the empty string,
		// and two such rules compare as equal strings.
		String rule1 = "";
		String rule2 = "";
		if(this.schedule1.getHolidayRule() != null)
		{
			if(this.schedule1.getHolidayRule().equalsIgnoreCase("S")) {rule1 = getBundleString("option.holidayRule.skip");}
			else if(this.schedule1.getHolidayRule().equalsIgnoreCase("P")) {rule1 = getBundleString("option.holidayRule.previous");}
			else if(this.schedule1.getHolidayRule().equalsIgnoreCase("N")) {rule1 = getBundleString("option.holidayRule.next");}
		}
		if(this.schedule2.getHolidayRule() != null)
		{
			if(this.schedule2.getHolidayRule().equalsIgnoreCase("S")) {rule2 = getBundleString("option.holidayRule.skip");}
			else if(this.schedule2.getHolidayRule().equalsIgnoreCase("P")) {rule2 = getBundleString("option.holidayRule.previous");}
			else if(this.schedule2.getHolidayRule().equalsIgnoreCase("N")) {rule2 = getBundleString("option.holidayRule.next");}
		}
		checkField("label.calendar.rule", rule1, rule2);
	}// compareHolidayOptions
	
	/**
	 * Reads repeat1 and repeat2, which compare sets before dispatching, so calling this earlier
	 * would dereference null fields.
	 */
	private void compareRepeatOptions()
	{
		boolean changesFound = false;
		// Both null adds nothing. One-sided null checks the friendly frequency name against null,
		// and further detail is not examined in that case. Only the final branch, with both types
		// present, can set changesFound.
		if ((repeat1.getRepetitionRuleType() == null) && (repeat2.getRepetitionRuleType() == null))
		{
			// both are null - nothing to compare
		}
		else if ((repeat1.getRepetitionRuleType() != null) && (repeat2.getRepetitionRuleType() == null))
		{ checkField("label.repeat.frequency", getFriendlyRepeatType(repeat1.getRepetitionRuleType().toString()), null); }
		else if ((repeat1.getRepetitionRuleType() == null) && (repeat2.getRepetitionRuleType() != null))
		{ checkField("label.repeat.frequency", null, getFriendlyRepeatType(repeat2.getRepetitionRuleType().toString())); }
		else
		{
			if (!checkField("label.repeat.frequency", getFriendlyRepeatType(repeat1.getRepetitionRuleType().toString()), getFriendlyRepeatType(repeat2.getRepetitionRuleType().toString()))) {changesFound=true;}
		}
		
		// The detail checks depend only on repeat1's rule type. For example, if repeat1 is R4, the
		// duration, delay and condition fields are all checked, while R0 skips all of them.
		if (changesFound)
		{
			// Duration and delay units are converted with toString, so they must be non-null
			// whenever the rule type is not R0.
			if ((repeat1.getRepetitionRuleType() != RepetitionRuleType.R0))
			{
				checkField("label.repeat.for", repeat1.getDuration(), repeat2.getDuration());
				checkField("label.repeat.for.units", repeat1.getDurationUnits().toString(),repeat2.getDurationUnits().toString());
				checkField("label.delay.of", repeat1.getDelay(), repeat2.getDelay());
				checkField("label.delay.of.units", repeat1.getDelayUnits().toString(),repeat2.getDelayUnits().toString());
			}
			
			// Only R4 carries a condition variable, operator and value to compare.
			if ((repeat1.getRepetitionRuleType() == RepetitionRuleType.R4))
			{
				checkField("label.condition.variable", repeat1.getVariableName(), repeat2.getVariableName());
				checkField("label.condition", repeat1.getCondition(), repeat2.getCondition());
				checkField("label.condition.value", repeat1.getVariableValue(), repeat2.getVariableValue());
			}
		}
	}// compareRepeatOptions
	
	// convert the trigger type to a friendly name
	private String getFriendlyTriggerType(String strType)
	{
		// Maps a stored trigger type code to its TriggerType label. strType must not be null
		// because equals is called on it, and a code not listed here returns null.
		if( strType.equals(TriggerType.ONE_TIME.getCode()) ) {return TriggerType.ONE_TIME.getLabel();}
		else if( strType.equals(TriggerType.STARTUP.getCode()) ) {return TriggerType.STARTUP.getLabel();}
		else if( strType.equals(TriggerType.MINUTELY.getCode()) ) {return TriggerType.MINUTELY.getLabel();}
		else if( strType.equals(TriggerType.HOURLY.getCode()) ) {return TriggerType.HOURLY.getLabel();}
		else if( strType.equals(TriggerType.DAILY.getCode()) ) {return TriggerType.DAILY.getLabel();}
		else if( strType.equals(TriggerType.WEEKLY.getCode()) ) {return TriggerType.WEEKLY.getLabel();}
		else if( strType.equals(TriggerType.MONTHLY.getCode()) ) {return TriggerType.MONTHLY.getLabel();}
		else {return null;}
	}// getFriendlyTriggerType
	
	// convert the repeat type to a friendly name
	private String getFriendlyRepeatType(String strType)
	{
		// Maps a repetition rule name to a localized option label. Unlisted names return null, and
		// strType must not be null.
		if( strType.equals(RepetitionRuleType.R0.toString()) ) {return getBundleString("option.repeat.never");}
		else if( strType.equals(RepetitionRuleType.R1.toString()) ) {return getBundleString("option.repeat.always");}
		else if( strType.equals(RepetitionRuleType.R2.toString()) ) {return getBundleString("option.repeat.onFailure");}
		else if( strType.equals(RepetitionRuleType.R3.toString()) ) {return getBundleString("option.repeat.onSuccess");}
		else if( strType.equals(RepetitionRuleType.R4.toString()) ) {return getBundleString("option.repeat.onCondition");}
		else {return null;}
	}// getFriendlyRepeatType
	
	/**
	 * Replaces compareResults with a new one-entry list, so any results gathered earlier on this
	 * instance are discarded, and returns only the password remark.
	 */
	public List<DifferenceResult> passwordUpdate()
	{
		this.compareResults = new ArrayList<DifferenceResult>(1);
		
		this.result = new DifferenceResult(getBundleString("label.password"), getBundleString("remark.password"));
		this.compareResults.add(result);
		
		return this.compareResults;
	}// passwordUpdate
	
	@Override
	public String getBundleString(String key)
	{
		// Loads the bundle named after this class in the system log locale on every call; a
		// missing key makes ResourceBundle throw MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.ScheduledJobComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}// getBundleString
}
