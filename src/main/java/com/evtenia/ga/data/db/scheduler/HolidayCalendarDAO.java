package com.evtenia.ga.data.db.scheduler;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holiday calendars in the dpa_holiday_calendar table and their holidays in dpa_holiday. Every
 * method works on the caller's connection and never commits or closes it.
 */
public class HolidayCalendarDAO {

	/**
	 * toList reads the columns by position in this order; keep the two in step.
	 */
	private static final String SELECT_COLUMNS = "calendar_id, calendar_name, calendar_desc, weekends, created_by, created_on, modified_by, modified_on";

	/**
	 * Sort columns the calendar list offers; the name sorts without regard to case.
	 */
	private static final String[][] SORT_COLUMNS = { { "calendar_name", "calendar_name_lc" }, { "calendar_name_lc", "calendar_name_lc" }, { "calendar_desc", "calendar_desc" },
			{ "created_on", "created_on" }, { "modified_on", "modified_on" } };

	public static int getCalendarsCount(Connection conn) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("select count(*) from dpa_holiday_calendar");
			ResultSet rs = ps.executeQuery();
			// count(*) always returns exactly one row, so next() needs no check; an empty table
			// gives 0.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Returns every calendar by name, without its holidays.
	 */
	public static List<HolidayCalendarVO> getCalendars(Connection conn) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("select " + SELECT_COLUMNS + " from dpa_holiday_calendar order by calendar_name_lc");
			return toList(ps.executeQuery());
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Returns count calendars from the offset-th on in the given order, without their holidays.
	 */
	public static List<HolidayCalendarVO> getCalendars(Connection conn, String sortColumn, String sortOrder, int offset, int count)
			throws DAOException {
		// sortOrder is placed into the SQL as text, so it goes through validateSortOrder first.
		RDBMSUtilities.validateSortOrder(sortOrder);
		String column = null;
		// Matching ignores case, so "Calendar_Name" and "calendar_name_lc" both sort by
		// calendar_name_lc. Only column names from this table reach the order by clause; any other
		// name throws.
		for (String[] sort : SORT_COLUMNS) {
			if (sort[0].equalsIgnoreCase(sortColumn)) {
				column = sort[1];
			}
		}
		if (column == null) {
			throw new DAOException("The specified sort column '" + sortColumn + "' is not supported.");
		}
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(RDBMSUtilities.buildPaginatedQuery("select " + SELECT_COLUMNS, " from dpa_holiday_calendar", "",
					" order by " + column + " " + sortOrder, offset, count));
			return toList(ps.executeQuery());
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Returns the calendar with its holidays; an unknown id throws NoDataFoundException.
	 */
	public static HolidayCalendarVO getCalendar(Connection conn, int calendarId) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("select " + SELECT_COLUMNS + " from dpa_holiday_calendar where calendar_id=?");
			ps.setInt(1, calendarId);
			// Only the first row is used. Its holidays are loaded on the same connection before
			// returning.
			List<HolidayCalendarVO> list = toList(ps.executeQuery());
			if (list.isEmpty()) {
				throw new NoDataFoundException("No holiday calendar found: " + calendarId);
			}
			HolidayCalendarVO calendar = list.get(0);
			loadHolidays(conn, calendar);
			return calendar;
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Returns the id of the calendar with the name, ignoring case; an unknown name throws
	 * NoDataFoundException.
	 */
	public static int getCalendarId(Connection conn, String calendarName) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("select calendar_id from dpa_holiday_calendar where calendar_name_lc=?");
			// Matches the lower-cased copy that insert and update write, so "Holidays" finds a
			// calendar saved as "HOLIDAYS". A null name throws NullPointerException.
			ps.setString(1, calendarName.toLowerCase());
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				throw new NoDataFoundException("No holiday calendar found: " + calendarName);
			}
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Inserts the calendar with the next calendar id and its holidays; a name already in use is a
	 * DataIntegrityException.
	 */
	public static void insert(Connection conn, HolidayCalendarVO calendar) throws DAOException {
		PreparedStatement ps = null;
		try {
			int id = RDBMSDataSource.getNextIntForSequence("dpa_holiday_calendar");
			// The name is bound twice: once as given, and once lowered by the database into
			// calendar_name_lc, which name lookups and name sorting use.
			ps = conn.prepareStatement("insert into dpa_holiday_calendar (calendar_id, calendar_name, calendar_name_lc, calendar_desc, weekends, "
					+ "created_by, created_on, modified_by, modified_on) values (?, ?, lower(?), ?, ?, ?, current_timestamp, ?, current_timestamp)");
			int index = 0;
			ps.setInt(++index, id);
			ps.setString(++index, calendar.getName());
			ps.setString(++index, calendar.getName());
			ps.setString(++index, calendar.getDescription());
			ps.setInt(++index, calendar.getEncodedWeekends());
			ps.setString(++index, calendar.getCreatedBy());
			ps.setString(++index, calendar.getModifiedBy());
			ps.executeUpdate();
			// Set only after the calendar row is inserted, so the holidays carry the new id. A
			// failed insert leaves the object's id unchanged.
			calendar.setId(id);
			insertHolidays(conn, calendar);
		} catch (SQLException e) {
			// An integrity violation in the calendar row or in any holiday row, such as a
			// duplicate name, becomes DataIntegrityException.
			throw integrityOrDAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Updates the calendar and replaces its holidays with the ones it holds.
	 */
	public static void update(Connection conn, HolidayCalendarVO calendar) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("update dpa_holiday_calendar set calendar_name=?, calendar_name_lc=lower(?), calendar_desc=?, weekends=?, "
					+ "modified_by=?, modified_on=current_timestamp where calendar_id=?");
			int index = 0;
			ps.setString(++index, calendar.getName());
			ps.setString(++index, calendar.getName());
			ps.setString(++index, calendar.getDescription());
			ps.setInt(++index, calendar.getEncodedWeekends());
			ps.setString(++index, calendar.getModifiedBy());
			ps.setInt(++index, calendar.getId());
			// An unknown id updates no row and raises no error.
			ps.executeUpdate();
			// The holidays are replaced wholesale: all rows are deleted, then those the object
			// holds are inserted, so an empty list leaves none.
			deleteHolidays(conn, calendar.getId());
			insertHolidays(conn, calendar);
		} catch (SQLException e) {
			throw integrityOrDAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Deletes the calendar and its holidays.
	 */
	public static void delete(Connection conn, HolidayCalendarVO calendar) throws DAOException {
		PreparedStatement ps = null;
		try {
			// The holidays go first, so no holiday row is left for a deleted calendar.
			deleteHolidays(conn, calendar.getId());
			ps = conn.prepareStatement("delete from dpa_holiday_calendar where calendar_id=?");
			ps.setInt(1, calendar.getId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	private static void loadHolidays(Connection conn, HolidayCalendarVO calendar) throws SQLException {
		PreparedStatement ps = null;
		try {
			// Rows are appended to the calendar's holiday list in date order.
			ps = conn.prepareStatement("select holiday_name, holiday_date from dpa_holiday where calendar_id=? order by holiday_date");
			ps.setInt(1, calendar.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				HolidayVO holiday = new HolidayVO();
				holiday.setName(rs.getString(1));
				// Converted to a plain Date with the same milliseconds; a null holiday_date throws
				// NullPointerException.
				holiday.setDate(new Date(rs.getTimestamp(2).getTime()));
				calendar.getHolidays().add(holiday);
			}
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * SQLException is not wrapped here; it reaches the catch in insert or update, so a failing
	 * holiday is handled like a failing calendar row.
	 */
	private static void insertHolidays(Connection conn, HolidayCalendarVO calendar) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("insert into dpa_holiday (calendar_id, holiday_name, holiday_date) values (?, ?, ?)");
			for (HolidayVO holiday : calendar.getHolidays()) {
				ps.setInt(1, calendar.getId());
				ps.setString(2, holiday.getName());
				ps.setTimestamp(3, new Timestamp(holiday.getTime()));
				ps.executeUpdate();
			}
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	private static void deleteHolidays(Connection conn, int calendarId) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("delete from dpa_holiday where calendar_id=?");
			ps.setInt(1, calendarId);
			ps.executeUpdate();
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Reads the columns by position, in SELECT_COLUMNS order.
	 */
	private static List<HolidayCalendarVO> toList(ResultSet rs) throws SQLException {
		List<HolidayCalendarVO> list = new ArrayList<HolidayCalendarVO>();
		while (rs.next()) {
			int index = 0;
			HolidayCalendarVO vo = new HolidayCalendarVO();
			vo.setId(rs.getInt(++index));
			vo.setName(rs.getString(++index));
			vo.setDescription(rs.getString(++index));
			vo.setEncodedWeekends(rs.getInt(++index));
			vo.setCreatedBy(rs.getString(++index));
			vo.setCreatedOn(rs.getTimestamp(++index));
			vo.setModifiedBy(rs.getString(++index));
			vo.setModifiedOn(rs.getTimestamp(++index));
			list.add(vo);
		}
		return list;
	}

	/**
	 * Returned rather than thrown, so callers write "throw integrityOrDAOException(e)" and the
	 * compiler sees the method end. DataIntegrityException is a DAOException, so callers that
	 * catch DAOException also get integrity failures.
	 */
	private static DAOException integrityOrDAOException(SQLException e) {
		if (RDBMSDataSource.isDataIntegrityException(e)) {
			return new DataIntegrityException(e);
		}
		return new DAOException(e.getMessage(), e);
	}
}
