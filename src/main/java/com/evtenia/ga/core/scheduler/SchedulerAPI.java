package com.evtenia.ga.core.scheduler;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.HolidayVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import java.text.ParseException;
import java.util.List;
import java.util.Set;

/**
 * Public entry point for scheduling; every method only delegates to SchedulerController or
 * CalendarController, and the session is passed through unchanged.
 */
public class SchedulerAPI
{
	/** 
	 * Bring and validate all Managed File Transfer Schedules that need to run, 
	 * in other words, they must run the current second 
	 * 
	 * @param s
	 * @return
	 * @throws DAOException
	 */
	public static List<ScheduledJobVO> getMFTSchedulesDue(UserSession s) throws DAOException
	{
		return SchedulerController.getMFTSchedulesDue(s);
	}
	
	/** 
	 * Bring and validate all Agent Schedules that need to be run, 
	 * in other words, they must run the current second
	 *  
	 * @param s
	 * @return
	 * @throws DAOException
	 */
	public static List<ScheduledJobVO> getAgentSchedulesDue(UserSession s) throws DAOException
	{
		return SchedulerController.getAgentSchedulesDue(s);
	}
	
	/** 
	 * Bring all scheduled jobs that must be run at Server Startup, 
	 * the following checks will be made: <br/>
	 * 1-) Scheduled Jobs which are running at the same instant the Server went down <br/> 
	 * 2-) Scheduled Jobs which missed their run cycle and have a policy of one time at startup <br/> <br/>
	 * 
	 * 
	 * @param s
	 * @return
	 * @throws DAOException
	 */
	public static List<ScheduledJobVO> getStartupSchedules(UserSession s) throws DAOException
	{
		return SchedulerController.getStartupSchedules(s);
	}
	
	/** 
	 * Update Transfer Schedule on run such as next run date, last run date, misfire count AND 
	 * its execution event to be logged when closing the transaction if its the case
	 * 
	 * @param s
	 * @param sj
	 * @throws DAOException
	 */
	public static void updateJobOnRun(UserSession s, ScheduledJobVO sj) throws DAOException
	{
		SchedulerController.updateJobOnRun(s, sj);
	}
	
	/** 
	 * Gets a list of Scheduled jobs which have missed their cycle 
	 * 
	 * @param s
	 * @param ts
	 * @return
	 * @throws DAOException
	 */
	public static List<ScheduledJobVO> getMisfiredSchedules(UserSession s, long ts) throws DAOException
	{
		return SchedulerController.getMisfiredSchedules(s, ts);
	}
	
	/** 
	 * Executes a list of scheduled jobs still misfired to adjust their next run, status, 
	 * update on synch table and insert a log registry
	 * 
	 * @param s
	 * @param sjList
	 * @throws DAOException
	 */
	public static void updateMisfiredSchedules(UserSession s, List<ScheduledJobVO> sjList) throws DAOException
	{
		SchedulerController.updateMisfiredSchedules(s, sjList);
	}
	
	/**
	 * Returns the number of schedules tied to the given job queue.
	 */
	public static int getScheduleCountByJobQueue(UserSession s, int jobQueueId) throws DAOException
	{
		return SchedulerController.getScheduleCountByJobQueue(s, jobQueueId);
	}
		
	/** 
	 * Selects and sets all the details of a Scheduled Job<br/><br/>
	 * Can be used before update or delete for keeping the old information to log.<br/>
	 * Can be also used when by viewing the details.<br/>
	 * 
	 * @param s
	 * @param sj
	 * @return
	 * @throws DAOException
	 */
	public static ScheduledJobVO getDetails(UserSession s, ScheduledJobVO sj) throws DAOException
	{
		return SchedulerController.getDetails(s, sj);
	}

	
	/**
	 * Looks up the stored id for the given job.
	 */
	public static int getScheduledJobId(UserSession s, ScheduledJobVO sj) throws DAOException
	{
		return SchedulerController.getScheduledJobId(s, sj);
	}
	
	/** 
	 * Inserts a new schedule record on the table
	 * 
	 * @param s
	 * @param sj
	 * @throws DAOException
	 * @throws ParseException
	 */
	public static void add(UserSession s, ScheduledJobVO sj) throws DAOException, ParseException
	{
		SchedulerController.add(s, sj);
	}
	
	
	/** 
	 * Updates its Scheduled Job and inserts synch registry, also, 
	 * should resume from holds (Admin Log Update + 1) if applies 
	 * 
	 * @param s
	 * @param sj
	 * @throws DAOException
	 * @throws ParseException
	 */
	public static void update(UserSession s, ScheduledJobVO sj) throws DAOException, ParseException
	{
		SchedulerController.update(s, sj);
	}

	
	/** 
	 * Deletes a record from the table
	 * 
	 * @param s
	 * @param sj
	 * @return
	 * @throws DAOException
	 */
	public static int deleteSchedule(UserSession s, ScheduledJobVO sj) throws DAOException
	{
		return SchedulerController.deleteSchedule(s, sj);
	}
	
	
	/** 
	 * Deletes a list of scheduled jobs from the schedule table
	 * 
	 * @param s
	 * @param scheduledJobs
	 * @return
	 * @throws DAOException
	 */
	public static int deleteSchedules(UserSession s, ScheduledJobVO[] scheduledJobs) throws DAOException
	{
		return SchedulerController.deleteSchedules(s, scheduledJobs);
	}
	
	/**
	 * Set Scheduled Job Status, insert in log and Synch table if being resumed from holds
	 * 
	 * @param s
	 * @param sj
	 * @return
	 * @throws DAOException
	 */
	public static int setStatus(UserSession s, ScheduledJobVO sj) throws DAOException
	{
		return SchedulerController.setStatus(s, sj);
	}
	
	/** 
	 * Updates a list of Scheduled Job, inserts logs and its synch
	 * 
	 * @param s
	 * @param scheduledJobs
	 * @return
	 * @throws DAOException
	 */
	public static int setScheduledStatus(UserSession s, List<ScheduledJobVO> scheduledJobs) throws DAOException
	{
		return SchedulerController.setScheduledStatus(s, scheduledJobs);
	}
	
	/** 
	 * Checks corresponding Events before resetting the misfire count,<br/> resets it and inserts a log registry
	 * 
	 * @param s
	 * @param sj
	 * @throws DAOException
	 */
	public static void resetMisfires(UserSession s, ScheduledJobVO sj) throws DAOException
	{
		SchedulerController.resetMisfires(s, sj);
	}
	
	/**
	 * Returns the schedules that reference the given holiday calendar, so callers can find what a
	 * calendar change affects.
	 */
	public static List<ScheduledJobVO> getSchedulesByHolidayCalendar(UserSession s, HolidayCalendarVO calendar) throws DAOException
	{
		return SchedulerController.getSchedulesByHolidayCalendar(s, calendar);
	}
	
	/**
	 * Returns the count that SchedulerController reports for the list.
	 */
	public static int updateSchedules(UserSession s, List<ScheduledJobVO> sjList) throws DAOException
	{
		return SchedulerController.updateSchedules(s, sjList);
	}
	
	/**
	 * Takes no session; the request's domains and filters define the scope.
	 */
	public static ScheduleSearchResults search(ScheduleSearchRequest request) throws DAOException
	{
		return SchedulerController.search(request);
	}
	
	/**
	 * Execution history of one job, paged by the request.
	 */
	public static ScheduledJobExecutionHistoryResults search(UserSession s, ScheduledJobExecutionHistoryRequest request) throws DAOException
	{
		return SchedulerController.search(s, request);
	}
	
	/**
	 * Unpaged; all calendars are loaded when any exist.
	 */
	public static HolidayCalendarResults getCalendars(UserSession session) throws DAOException
	{
		return CalendarController.getCalendars(session);
	}
	
	/**
	 * Paged and sorted by the request; the total still counts every calendar.
	 */
	public static HolidayCalendarResults getCalendars(UserSession session, SearchRequest searchRequest) throws DAOException
	{
		return CalendarController.getCalendars(session, searchRequest);
	}
	
	/**
	 * Reads a single calendar on its own connection.
	 */
	public static HolidayCalendarVO getCalendar(UserSession session, int calendarId) throws DAOException
	{
		return CalendarController.getCalendar(session, calendarId);
	}
	
	/**
	 * Resolves a calendar name to its id.
	 */
	public static int getCalendarId(UserSession session, String calendarName) throws DAOException
	{
		return CalendarController.getCalendarId(session, calendarName);
	}
	
	/**
	 * The calendar and its admin log entry are committed together.
	 */
	public static void insertCalendar(UserSession session, HolidayCalendarVO calendar) throws DAOException
	{
		CalendarController.insert(session, calendar);
	}
	
	/**
	 * calendarDaysToDelete is used only to build the admin log diff; the stored data changes
	 * through the update of calendar itself.
	 */
	public static void updateCalendar(UserSession session, HolidayCalendarVO calendar, Set<HolidayVO> calendarDaysToDelete) throws DAOException
	{
		CalendarController.update(session, calendar, calendarDaysToDelete);
	}
	
	/**
	 * The delete and its log entry commit in one transaction and roll back together on
	 * DAOException.
	 */
	public static void deleteCalendar(UserSession session, HolidayCalendarVO calendar) throws DAOException
	{
		CalendarController.delete(session, calendar);
	}
	
	/**
	 * Schedules are looked up by the user's UUID, not by name.
	 */
	public static List<ScheduledJobVO> getSchedulesByUser(UserSession s, String userNameUUID) throws DAOException
	{
		return SchedulerController.getSchedulesByUser(s, userNameUUID);
	}
	/**
	 * Schedules for a project location, limited to the given domain.
	 */
	public static List<ScheduledJobVO> getSchedulesByProjectLocation(UserSession s, String projectLocationUUID, DomainVO domainVO) throws DAOException
	{
		return SchedulerController.getSchedulesByProjectLocation(s, projectLocationUUID, domainVO);
	}
	/**
	 * Can throw CryptoException as well as DAOException, so callers must handle both.
	 */
	public static int updateUserPassword(UserSession s, String userCN, String pwd) throws DAOException,CryptoException
	{
		return SchedulerController.updateUserPassword(s, userCN, pwd);	
	}
	
}
