/*
 * Reads and writes holiday calendars through HolidayCalendarDAO, and each method opens its own
 * connection and closes it in a finally block. The read methods use the default connection.
 * Insert, update and delete ask for a connection with false, do the DAO write and the admin log
 * entry on that same connection, then commit. If a DAOException occurs they roll back and rethrow
 * it, so a change and its log entry are committed or undone together. The session is used only for
 * logging; the read methods ignore it.
 */
package com.evtenia.ga.core.scheduler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogHolidayCalendarWorker;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarDAO;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.HolidayVO;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class CalendarController 
{
	/**
	 * @param session
	 * @return HolidayCalendarResults
	 * @throws DAOException
	 */
	protected static HolidayCalendarResults getCalendars(UserSession session) throws DAOException 
	{
		HolidayCalendarResults results = new HolidayCalendarResults();
		Connection conn = null;
		try 
		{
			conn = RDBMSDataSource.getConnection();
			// The count is read first so an empty table skips the list query; the results then
			// keep their initial empty list with a total of 0.
			int totalRecords = HolidayCalendarDAO.getCalendarsCount(conn);
			results.setTotalRecords(totalRecords);
			
			if (totalRecords > 0)
				results.setCalendars(HolidayCalendarDAO.getCalendars(conn));
		} 
		finally 
		{
			RDBMSDataSource.closeConnection(conn);
		}

		return results;
		
	}
	
	protected static HolidayCalendarResults getCalendars(UserSession session, SearchRequest searchRequest) throws DAOException 
	{
		HolidayCalendarResults results = new HolidayCalendarResults();
		Connection conn = null;
		try 
		{
			conn = RDBMSDataSource.getConnection();
			int totalRecords = HolidayCalendarDAO.getCalendarsCount(conn);
			results.setTotalRecords(totalRecords);
			
			// Only the requested page is loaded, while totalRecords still counts every calendar so
			// the caller can build paging. A null searchRequest or sort order throws
			// NullPointerException here.
			if (totalRecords > 0)
				results.setCalendars(HolidayCalendarDAO.getCalendars(conn, searchRequest.getSortColumn(), searchRequest.getSortOrder().getCode(), searchRequest.getOffset(), searchRequest.getItemsPerPage()));
		} 
		finally 
		{
			RDBMSDataSource.closeConnection(conn);
		}

		return results;
		
	}
	
	protected static HolidayCalendarVO getCalendar(UserSession session, int calendarId) throws DAOException 
	{
		Connection conn = null;
		try 
		{
			conn = RDBMSDataSource.getConnection();
			// The DAO result is returned as is, with no check for an unknown id.
			return HolidayCalendarDAO.getCalendar(conn, calendarId);
		} 
		finally 
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param session
	 * @param calendarName
	 * @return
	 * @throws DAOException
	 */
	protected static int getCalendarId(UserSession session, String calendarName) throws DAOException 
	{
		Connection conn = null;
		try 
		{
			conn = RDBMSDataSource.getConnection();
			return HolidayCalendarDAO.getCalendarId(conn, calendarName);
		} 
		finally 
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param session
	 * @param calendar
	 * @throws DAOException
	 */
	protected static void insert(UserSession session, HolidayCalendarVO calendar) throws DAOException 
	{
		Connection conn = null;
		try 
		{
			// The insert and its log row share this connection, so one commit covers both.
			conn = RDBMSDataSource.getConnection(false);
			
			HolidayCalendarDAO.insert(conn, calendar);

			insertAdminLogHolidayCalendarEntry(session, conn, AdminActionType.ADD, calendar, null);
			
			RDBMSDataSource.commit(conn);
		} 
		catch (DAOException ex) 
		{
			// Undoes the write if logging failed after it, then rethrows the same DAOException.
			// Other exception types skip the rollback and only close the connection.
			RDBMSDataSource.rollback(conn);
			throw ex;
		} 
		finally 
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param session
	 * @param calendar
	 * @param calendarDaysToDelete
	 * @throws DAOException
	 */
	protected static void update(UserSession session, HolidayCalendarVO calendar, Set<HolidayVO> calendarDaysToDelete) throws DAOException
	{
		Connection conn = null;
		try 
		{
			conn = RDBMSDataSource.getConnection(false);
			// The stored calendar is loaded before the update so it still holds the old values.
			// Its holidays are then replaced with the days being removed, so the comparison sees
			// exactly those days as the old calendar's holidays.
			HolidayCalendarVO oldCalendar = HolidayCalendarDAO.getCalendar(conn, calendar.getId());
			oldCalendar.setHolidays(calendarDaysToDelete);
			
			HolidayCalendarDAO.update(conn, calendar);

			insertAdminLogHolidayCalendarEntry(session, conn, AdminActionType.UPDATE, calendar, oldCalendar);

			RDBMSDataSource.commit(conn);
		} 
		catch (DAOException ex) 
		{
			RDBMSDataSource.rollback(conn);
			throw ex;
		} 
		finally 
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param session
	 * @param calendar
	 * @throws DAOException
	 */
	protected static void delete(UserSession session, HolidayCalendarVO calendar) throws DAOException 
	{
		Connection conn = null;
		try 
		{
			conn = RDBMSDataSource.getConnection(false);
			
			HolidayCalendarDAO.delete(conn, calendar);
			// The log worker receives the calendar that was passed in, not a copy reloaded from
			// the database.
			insertAdminLogHolidayCalendarEntry(session, conn, AdminActionType.DELETE, calendar, null);
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException ex) 
		{
			RDBMSDataSource.rollback(conn);
			throw ex;
		} 
		finally 
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}


	/**
	 * Writes an admin log entry for the calendar action; on update the
	 * differences against the old calendar are logged as well.
	 *  
	 * @param session
	 * @param conn
	 * @param actionType
	 * @param calendar
	 * @param oldCalendar
	 * @throws DAOException
	 */
	protected static void insertAdminLogHolidayCalendarEntry(UserSession session, Connection conn, AdminActionType actionType, HolidayCalendarVO calendar, HolidayCalendarVO oldCalendar) throws DAOException 
	{
		List log = null;
		
		// Only UPDATE builds a change list; for ADD and DELETE the log list stays null and null is
		// passed to the worker.
		if(actionType == AdminActionType.UPDATE)
			log = Comparator.compareHolidayCalendars(calendar, oldCalendar);

		AdminLogHolidayCalendarWorker	logWorker = new AdminLogHolidayCalendarWorker(actionType, calendar, session);

		// Logging runs on the caller's connection, so it shares the caller's commit or rollback.
		logWorker.logEvent(conn, log, session.getLocale());
	}
}
