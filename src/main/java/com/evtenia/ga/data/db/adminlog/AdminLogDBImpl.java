/*
 * Reads and writes admin log rows and their detail rows through plain JDBC on a connection the
 * caller supplies. Each data method closes the statement it prepares in a finally block and leaves
 * the connection open. Inserts bind values by position, and the row converters read columns by
 * position, so both follow the order of the field constants. search and searchCount build the same
 * filter clauses and then bind parameters in the order those clauses were appended, so a change to
 * one filter must be made in the query text, in the binding block and in both methods. search
 * joins detail rows to logs and pages by change of entry ID.
 */
package com.evtenia.ga.data.db.adminlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchRequest;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;

/**
 * The access object that allows management of logs that report administrative
 * use.
 *
 */
public class AdminLogDBImpl
{
	public static final String ADMIN_LOG_TABLE = "dpa_admin_log";
	/**
	 * The alias log is what the qualified field names, the join condition and the domain clause in
	 * search refer to.
	 */
	private static final String ADMIN_LOG_TABLE_QUALIFIED = ADMIN_LOG_TABLE +" log";
	/**
	 * Its first twelve names are the columns convertRowToLogVOFields reads, in this order;
	 * getSortColumn also accepts any of these names as a sort column.
	 */
	private static final String ADMIN_LOG_TABLE_FIELDS =
		"entry_id, entry_type, comp_type, comp_id, comp_name, admin_user_id, admin_user_name, created_on, comp_def, domain_id, override_message, comp_uuid, tracking_id, submitted_type, local_ip, local_port, remote_ip, remote_port";

	/**
	 * convertRowToLogWrapper reads columns by position in exactly this order, so inserting or
	 * moving a name shifts every later read; the two detail columns sit between comp_uuid and the
	 * log checksum.
	 */
	private static final String ADMIN_LOG_QUALIFIED_FIELDS =
			"log.entry_id, log.entry_type, log.comp_type, log.comp_id, log.comp_name, log.admin_user_id, log.admin_user_name, log.created_on, log.comp_def, " +
			"log.domain_id, log.override_message, log.comp_uuid, detail.entry_id, detail.detail_def, log.checksum, detail.checksum, log.tracking_id, log.submitted_type, "+
			"log.local_ip, log.local_port, log.remote_ip, log.remote_port";
	private static final String ADMIN_LOG_DETAIL_TABLE = "dpa_admin_log_detail";
	/**
	 * The detail alias appears in the qualified field list and the join condition.
	 */
	private static final String ADMIN_LOG_DETAIL_TABLE_QUALIFIED = ADMIN_LOG_DETAIL_TABLE + " detail";
	private static final String ADMIN_LOG_DETAIL_TABLE_FIELDS = "entry_id, detail_def";

	public static final String ADMIN_LOG_QUALIFIED_COLUMN_ENTRY_ID = "log.entry_id";

	/**
	 * No column list is given, so the 19 placeholders bind to the table's columns in their
	 * declared order; insertLog sets them in that order, with the checksum right after comp_uuid.
	 */
	private static final String INSERT =
		"insert into " + ADMIN_LOG_TABLE + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String DELETE_BY_ENTRY_ID =
		"delete from " + ADMIN_LOG_TABLE + " where entry_id=?";
	/**
	 * The left outer join keeps logs that have no detail row; their detail columns are SQL NULL,
	 * which getInt reads as 0 and getBytes as null. A log with several detail rows comes back once
	 * per detail row.
	 */
	private static final String SELECT_ALL_QUALIFIED =
		"select " + ADMIN_LOG_QUALIFIED_FIELDS + " from " + ADMIN_LOG_TABLE_QUALIFIED + " left outer join " + ADMIN_LOG_DETAIL_TABLE_QUALIFIED + " on log.entry_id = detail.entry_id ";
	/**
	 * Counts dpa_admin_log rows without the join, so searchCount counts logs rather than log and
	 * detail pairs.
	 */
	private static final String SELECT_COUNT =
		"select count(*) from " + ADMIN_LOG_TABLE;
	/**
	 * Takes three values in order: event ID, detail bytes and checksum.
	 */
	private static final String INSERT_DETAIL =
		"insert into " + ADMIN_LOG_DETAIL_TABLE + " values(?,?,?)";
	private static final String DELETE_DETAILS_BY_ENTRY_ID =
		"delete from " + ADMIN_LOG_DETAIL_TABLE + " where entry_id=?";
	/**
	 * Selects only entry_id and detail_def, so details returned by getDetails carry no checksum.
	 */
	private static final String SELECT_ALL_DETAIL =
		"select " + ADMIN_LOG_DETAIL_TABLE_FIELDS + " from " + ADMIN_LOG_DETAIL_TABLE + " where entry_id=?";

	/**
	 * Converts a database ResultSet into an admin log record. The result set
	 * must contain all of the fields of the log record.
	 *
	 * @param rs
	 *            The result set to utilize.
	 * @return The converted log.
	 * @throws SQLException
	 */
	private static AdminLogVOWrapper convertRowToLogWrapper(ResultSet rs)
		throws SQLException
	{
		AdminLogVO log = new AdminLogVO();
		AdminLogDeflatedDetailVO detail = new AdminLogDeflatedDetailVO();
		// Indices follow ADMIN_LOG_QUALIFIED_FIELDS: log columns 1 to 12, detail entry ID and
		// bytes at 13 and 14, the log checksum at 15, the detail checksum at 16, then tracking,
		// submitted type and the four address columns up to 22.
		int columnIdx = 0;
		log.setId(rs.getInt(++columnIdx));
		// parse throws IllegalArgumentException for a code outside the enum, which search turns
		// into a DAOException.
		log.setAction(AdminActionType.parse(rs.getString(++columnIdx)));
		log.setComponentType(ComponentType.parse(rs.getString(++columnIdx)));
		log.setComponentId(rs.getInt(++columnIdx));
		// Only this reader applies getSpaceAsEmptyString, the counterpart of the
		// getEmptyStringAsSpace call in insertLog; convertRowToLogVOFields returns the stored name
		// as it is.
		log.setName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++columnIdx)));
		log.setAdminUserId(rs.getInt(++columnIdx));
		log.setAdminUser(rs.getString(++columnIdx));
		log.setCreatedOn(rs.getTimestamp(++columnIdx));
		log.setComponentDefinition(rs.getBytes(++columnIdx));
		log.setDomainId(rs.getInt(++columnIdx));
		log.setOverrideMessage(rs.getString(++columnIdx));
		log.setComponentUuid(rs.getString(++columnIdx));
		detail.setEventId(rs.getInt(++columnIdx));
		detail.setDetailXML(rs.getBytes(++columnIdx));
		log.setChecksum(rs.getString(++columnIdx));
		detail.setChecksum(rs.getString(++columnIdx));

		log.setTrackingId(rs.getString(++columnIdx));
		log.setSubmittedFrom(SubmittedFromType.parse(rs.getString(++columnIdx)));

		log.setLocalIPAddress(rs.getString(++columnIdx));
		log.setLocalPort(rs.getInt(++columnIdx));
		log.setRemoteIPAddress(rs.getString(++columnIdx));
		log.setRemotePort(rs.getInt(++columnIdx));

		return new AdminLogVOWrapper(log, detail);
	}

	/**
	 * Converts a database ResultSet into an admin log record. The result set
	 * must contain all of the fields of the log record.
	 *
	 * @param rs
	 *            The result set to utilize.
	 * @return The converted log.
	 * @throws SQLException
	 */
	private static AdminLogVO convertRowToLogVO(ResultSet rs)
		throws SQLException
	{
		// Reads only the twelve base log columns; any further selected columns are left unread.
		return convertRowToLogVOFields(rs);
	}

	/**
	 * Resolves the requested sort column against the columns of the admin log
	 * and admin log detail tables.
	 *
	 * @param column
	 *            The requested sort column.
	 * @return The matching column name.
	 * @throws DAOException
	 *             If the column is not one of the known columns.
	 */
	private static String getSortColumn(String column) throws DAOException
	{
		// A null column becomes an empty string, which matches no field and so ends in the
		// exception below.
		String candidate = column == null ? "" : column.trim();
		for (String fields : new String[] { ADMIN_LOG_TABLE_FIELDS, ADMIN_LOG_QUALIFIED_FIELDS })
		{
			for (String field : fields.split(","))
			{
				// Matching ignores case and surrounding spaces, and the trimmed input is returned
				// rather than the listed name, e.g. " Log.Created_On " yields "Log.Created_On".
				if (field.trim().equalsIgnoreCase(candidate))
				{
					return candidate;
				}
			}
		}
		String message = "Invalid sort column: " + column;
		// search calls this while building its query, before its try block, so this DAOException
		// reaches the caller without being wrapped again.
		throw new DAOException(message, new IllegalArgumentException(message));
	}

	/**
	 * Positions follow the first twelve entries of ADMIN_LOG_TABLE_FIELDS; checksum, tracking,
	 * submitted type and address columns are not read into the log.
	 */
	private static AdminLogVO convertRowToLogVOFields(ResultSet rs)
		throws SQLException
	{
		AdminLogVO log = new AdminLogVO();
		int columnIdx = 0;
		log.setId(rs.getInt(++columnIdx));
		log.setAction(AdminActionType.parse(rs.getString(++columnIdx)));
		log.setComponentType(ComponentType.parse(rs.getString(++columnIdx)));
		log.setComponentId(rs.getInt(++columnIdx));
		log.setName(rs.getString(++columnIdx));
		log.setAdminUserId(rs.getInt(++columnIdx));
		log.setAdminUser(rs.getString(++columnIdx));
		log.setCreatedOn(rs.getTimestamp(++columnIdx));
		log.setComponentDefinition(rs.getBytes(++columnIdx));
		log.setDomainId(rs.getInt(++columnIdx));
		log.setOverrideMessage(rs.getString(++columnIdx));
		log.setComponentUuid(rs.getString(++columnIdx));

		return log;
	}

	/**
	 * Converts a database ResultSet into an admin deflated log detail record. The result
	 * set must contain all of the fields of the log record detail.
	 *
	 * @param rs
	 *            The result set to utilize.
	 * @return The converted log detail.
	 * @throws SQLException
	 * @throws JAXBException
	 * @throws UnsupportedEncodingException
	 */
	private static AdminLogDeflatedDetailVO convertRowToLogDetailVO(ResultSet rs)
		throws SQLException, JAXBException, UnsupportedEncodingException
	{
		AdminLogDeflatedDetailVO detail = new AdminLogDeflatedDetailVO();
		int columnIdx = 0;
		// Positions 1 and 2 match the entry_id, detail_def order of SELECT_ALL_DETAIL.
		detail.setEventId(rs.getInt(++columnIdx));
		detail.setDetailXML(rs.getBytes(++columnIdx));

		return detail;
	}

	/**
	 * @see AdminLogDAO#deleteLog(Connection, int)
	 */
	protected static void deleteLog(Connection db, int logId)
		throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			statement = db.prepareStatement(DELETE_BY_ENTRY_ID);
			statement.setInt(1, logId);
			// Only the log row is removed; detail rows for the same ID are removed by
			// deleteLogDetail.
			statement.executeUpdate();
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	protected static void deleteLogDetail(Connection db, int logId) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			statement = db.prepareStatement(DELETE_DETAILS_BY_ENTRY_ID);
			statement.setInt(1, logId);
			statement.executeUpdate();
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	protected static List<AdminLogVO> getPurgeableAdminLogs(Connection db, Timestamp time) throws DAOException
	{
		PreparedStatement statement = null;
		StringBuilder query = new StringBuilder();
		// Selects every field in ADMIN_LOG_TABLE_FIELDS though the converter uses the first
		// twelve; the bound is inclusive, so a log created exactly at the given time is returned.
		query.append("select ").append(ADMIN_LOG_TABLE_FIELDS).append(" from ").append(ADMIN_LOG_TABLE)
			.append(" where created_on <= ?");
		try
		{
			statement = db.prepareStatement(query.toString());
			statement.setTimestamp(1, time);
			ResultSet rs = statement.executeQuery();
			List<AdminLogVO> logs = new ArrayList<>(20);

			while (rs.next())
			{
				logs.add(convertRowToLogVO(rs));
			}

			return logs;
		}
		catch (SQLException e)
		{
			// Only SQLException is wrapped here; a runtime exception from parsing a stored code
			// propagates as it is, unlike the readers below that catch Throwable.
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * @see AdminLogDAO#getDetails(Connection, int)
	 */
	protected static List<AdminLogDeflatedDetailVO> getDetails(Connection db, int logId) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			statement = db.prepareStatement(SELECT_ALL_DETAIL);
			statement.setInt(1, logId);
			ResultSet rs = statement.executeQuery();
			List<AdminLogDeflatedDetailVO> details = new ArrayList<>(20);

			while (rs.next())
			{
				details.add(convertRowToLogDetailVO(rs));
			}

			return details;
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * @see AdminLogDAO#insertLog(Connection, AdminLogVO)
	 */
	protected static void insertLog(Connection db, AdminLogVO log, int id)
		throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			// The log passed in receives its ID and the current time, replacing any creation time
			// the caller set, so the object holds the values that are stored.
			log.setId(id);
			log.setCreatedOn(new Timestamp(System.currentTimeMillis()));
			statement = db.prepareStatement(INSERT);
			int fieldIdx = 0;
			statement.setInt(++fieldIdx, id);
			log.setId(id);

			// Action and component type are stored as integers through getCodeInt, while the
			// readers fetch them with getString and parse.
			statement.setInt(++fieldIdx, log.getAction().getCodeInt());
			statement.setInt(++fieldIdx, log.getComponentType().getCodeInt());
			statement.setInt(++fieldIdx, log.getComponentId());
			// The name goes through getEmptyStringAsSpace before binding; convertRowToLogWrapper
			// applies the counterpart on read.
			statement.setString(++fieldIdx, RDBMSUtilities.getEmptyStringAsSpace(log.getName()));
			statement.setInt(++fieldIdx, log.getAdminUserId());
			statement.setString(++fieldIdx, log.getAdminUser());
			statement.setTimestamp(++fieldIdx, log.getCreatedOn());
			if (log.getComponentDefinition() == null)
			{
				statement.setBytes(++fieldIdx, null);
			}
			else
			{
				statement.setBytes(++fieldIdx, log.getComponentDefinition());
			}
			statement.setInt(++fieldIdx, log.getDomainId());
			String message = log.getOverrideMessage();
			// A message longer than 512 characters, e.g. 600, is passed to shorten with a limit of
			// 512, and the log object itself is updated before the value is bound.
			if (message != null && message.length() > 512)
			{
				log.setOverrideMessage(StringUtilities.shorten(message, 512));
			}
			statement.setString(++fieldIdx, log.getOverrideMessage());
			statement.setString(++fieldIdx, log.getComponentUuid());
			// generateChecksum is called after the ID, creation time and message have been set on
			// the log, so moving it earlier changes the state it sees.
			statement.setString(++fieldIdx, log.generateChecksum());

			statement.setString(++fieldIdx, log.getTrackingId());
			String submittedCode = null;
			// A null submittedFrom is stored as SQL NULL instead of calling getCode on null.
			if (log.getSubmittedFrom() != null)
			{
				submittedCode = log.getSubmittedFrom().getCode();
			}
			statement.setString(++fieldIdx, submittedCode);

			statement.setString(++fieldIdx, log.getLocalIPAddress());
			statement.setInt(++fieldIdx, log.getLocalPort());
			statement.setString(++fieldIdx, log.getRemoteIPAddress());
			statement.setInt(++fieldIdx, log.getRemotePort());

			statement.executeUpdate();
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * @see AdminLogDAO#insertLogDetail(Connection, AdminLogDeflatedDetailVO)
	 */
	protected static void insertLogDetail(Connection db, AdminLogDeflatedDetailVO detail) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			statement = db.prepareStatement(INSERT_DETAIL);
			int fieldIdx = 0;
			// Binding order matches INSERT_DETAIL: event ID, detail bytes, then the value from
			// generateChecksum.
			statement.setInt(++fieldIdx, detail.getEventId());
			statement.setBytes(++fieldIdx, detail.getDetailXML());
			statement.setString(++fieldIdx, detail.generateChecksum());
			statement.executeUpdate();
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * @see AdminLogDAO#search(Connection, AdminLogSearchRequest)
	 */
	protected static List<AdminLogVOWrapper> search(Connection db, AdminLogSearchRequest request)
		throws DAOException
	{
		PreparedStatement statement = null;
		StringBuilder builder = new StringBuilder(SELECT_ALL_QUALIFIED);
		// The collection's bracketed text, e.g. [1, 3], is stripped to 1, 3 and placed directly in
		// the SQL; an empty collection yields an empty string and takes the equality branch.
		final String componentTypes = request.getComponents().toString().replaceAll("\\[|\\]", "");
		if (StringUtilities.isEmpty(componentTypes))
		{
			// Component type NONE is always accepted, either alone or added to the requested list.
			builder.append("where comp_type = ").append(ComponentType.NONE.getCode()).append(" ");
		}
		else
		{
			builder.append("where comp_type in (").append(componentTypes).append(", ")
					.append(ComponentType.NONE.getCode()).append(") ");
		}

		// A positive component ID takes priority over the UUID; the binding block repeats the same
		// choice so placeholder positions line up.
		if (request.getComponentId() > 0)
		{
			builder.append("and comp_id =? ");
		}
		else if (request.getComponentUuid() != null)
		{
			builder.append("and comp_uuid =? ");
		}

		// A date filter needs both dates, and both bounds are exclusive.
		if (request.getFromDate() != null && request.getToDate() != null)
		{
			builder.append("and created_on > ? and created_on < ? ");
		}

		// Action codes are inlined the same way as component types.
		final String actionTypes = request.getActions().toString().replaceAll("\\[|\\]", "");
		builder.append("and entry_type in (").append(actionTypes).append(") ");

		if (!StringUtils.isEmpty(request.getAdminUser()))
		{
			// handleQueryWithSQLOperator receives the whole query so far plus " and ", and its
			// result replaces the builder, so later clauses are appended to the returned text.
			builder = new StringBuilder(RDBMSUtilities.handleQueryWithSQLOperator(
					builder.append(" and ").toString(), "admin_user_name", false, request.getUserOperatorParsed()));
		}

		if (!StringUtils.isEmpty(request.getComponentName()))
		{
			// Matches names containing the given text; the value is wrapped in % when bound, e.g.
			// db becomes %db%.
			builder.append("and comp_name like ? ");
		}

		// The extra "log" argument is passed here, where the query joins two tables; searchCount,
		// which reads one table, omits it.
		builder.append(RDBMSUtilities.getDomainWhereClause(request.getDomains(), true, true, "log"));

		// The sort column is checked by getSortColumn before anything is prepared; a null request
		// value becomes the text "null", which fails that check.
		builder.append(" order by ").append(getSortColumn(String.valueOf(request.getSortColumn())))
				.append(" ").append(request.getSortOrder().getCode());
		String query = builder.toString();

		try
		{
			// Placeholders are bound in the order the clauses were appended: component ID or UUID,
			// the two dates, admin user, component name, then domains.
			statement = db.prepareStatement(query);
			int fieldIdx = 0;
			if (request.getComponentId() > 0)
			{
				statement.setInt(++fieldIdx, request.getComponentId());
			}
			else if (request.getComponentUuid() != null)
			{
				statement.setString(++fieldIdx, request.getComponentUuid());
			}

			if (request.getFromDate() != null && request.getToDate() != null)
			{
				statement.setTimestamp(++fieldIdx, request.getFromDateAsTimestamp());
				statement.setTimestamp(++fieldIdx, request.getToDateAsTimestamp());
			}

			if (!StringUtils.isEmpty(request.getAdminUser()))
			{
				statement.setString(++fieldIdx, RDBMSUtilities.handleValueWithSQLOperator(request.getAdminUser(),
						request.getUserOperatorParsed()));
			}

			if (!StringUtils.isEmpty(request.getComponentName()))
			{
				statement.setString(++fieldIdx, "%" + request.getComponentName() + "%");
			}

			// fieldIdx is passed as the last index used, so domain parameters continue from there.
			RDBMSUtilities.addDomainParameters(fieldIdx, statement, request.getDomains());

			ResultSet rs = statement.executeQuery();
			// Zero matching rows raise NoDataFoundException, which the catch below rethrows as a
			// DAOException; an offset past the last log still returns an empty list.
			if (rs.next() == false)
			{
				throw new NoDataFoundException("No Record(s) Found");
			}

			// row counts logs skipped for the offset, count counts logs placed on the page, and
			// entryId holds the ID of the log being read.
			List<AdminLogVOWrapper> wrappers = new ArrayList<>(20);
			int count = 0;
			int row = 0;
			int entryId = 0;
			// Paging counts log entries by a change of entry ID, since one log may span several detail rows.
			do
			{
				// With offset 2, 2 items per page and entry IDs 5, 5, 7, 9, 9, 11, 12: this branch
				// takes 5 and 7 as row reaches 2, then 9 sets count to 1 and adds both of its
				// rows, 11 sets count to 2, and 12 finds the limit reached and returns the three
				// rows for 9 and 11. The second condition keeps the remaining detail rows of the
				// last skipped log off the page.
				if (row < request.getOffset() || (row > 0 && count == 0 && entryId == rs.getInt(1)))
				{
					if (entryId != rs.getInt(1))
					{
						row++;
						entryId = rs.getInt(1);
					}
				}
				else
				{
					if (entryId != rs.getInt(1))
					{
						// An item count of -1 means no page limit. The check runs when a new log
						// starts, so every detail row of the last log on a page is kept.
						if (count >= request.getItemsPerPage() && request.getItemsPerPage() != -1)
						{
							return wrappers;
						}
						count++;
						entryId = rs.getInt(1);
					}
					// Each detail row becomes its own wrapper, so one log can yield several list
					// entries.
					wrappers.add(convertRowToLogWrapper(rs));
				}
			}
			while (rs.next());

			return wrappers;
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Used to count the logs that meet the given criteria.
	 *
	 * @param db
	 *            The connection to use.
	 * @param request
	 *            The request that contains search criteria for the admin logs.
	 * @return The number of logs that matched the supplied set of filters.
	 * @throws DAOException
	 */
	protected static int searchCount(Connection db, AdminLogSearchRequest request)
		throws DAOException
	{
		PreparedStatement statement = null;
		int count = 0;
		// Builds the same where clause as search, without the join, ordering or paging; a filter
		// changed in one method must be changed in the other so the count matches the pages.
		StringBuilder builder = new StringBuilder(SELECT_COUNT).append(" ");
		final String componentTypes = request.getComponents().toString().replaceAll("\\[|\\]", "");
		if (StringUtilities.isEmpty(componentTypes))
		{
			builder.append("where comp_type = ").append(ComponentType.NONE.getCode()).append(" ");
		}
		else
		{
			builder.append("where comp_type in (").append(componentTypes).append(", ")
					.append(ComponentType.NONE.getCode()).append(") ");
		}

		if (request.getComponentId() > 0)
		{
			builder.append("and comp_id =? ");
		}
		else if (request.getComponentUuid() != null)
		{
			builder.append("and comp_uuid =? ");
		}

		if (request.getFromDate() != null && request.getToDate() != null)
		{
			builder.append("and created_on > ? and created_on < ? ");
		}

		final String actionTypes = request.getActions().toString().replaceAll("\\[|\\]", "");
		builder.append("and entry_type in (").append(actionTypes).append(") ");

		if (!StringUtils.isEmpty(request.getAdminUser()))
		{
			builder = new StringBuilder(RDBMSUtilities.handleQueryWithSQLOperator(
					builder.append(" and ").toString(), "admin_user_name", false, request.getUserOperatorParsed()));
		}

		if (!StringUtils.isEmpty(request.getComponentName()))
		{
			builder.append("and comp_name like ? ");
		}

		// No alias is passed, matching the single unqualified table.
		builder.append(RDBMSUtilities.getDomainWhereClause(request.getDomains(), true, true));

		String query = builder.toString();

		try
		{
			statement = db.prepareStatement(query);
			int fieldIdx = 0;
			if (request.getComponentId() > 0)
			{
				statement.setInt(++fieldIdx, request.getComponentId());
			}
			else if (request.getComponentUuid() != null)
			{
				statement.setString(++fieldIdx, request.getComponentUuid());
			}

			if (request.getFromDate() != null && request.getToDate() != null)
			{
				statement.setTimestamp(++fieldIdx, request.getFromDateAsTimestamp());
				statement.setTimestamp(++fieldIdx, request.getToDateAsTimestamp());
			}

			if (!StringUtils.isEmpty(request.getAdminUser()))
			{
				statement.setString(++fieldIdx, RDBMSUtilities.handleValueWithSQLOperator(request.getAdminUser(),
						request.getUserOperatorParsed()));
			}

			if (!StringUtils.isEmpty(request.getComponentName()))
			{
				statement.setString(++fieldIdx, "%" + request.getComponentName() + "%");
			}

			RDBMSUtilities.addDomainParameters(fieldIdx, statement, request.getDomains());

			ResultSet rs = statement.executeQuery();
			// If no row comes back the count stays 0.
			if (rs.next() == true)
			{
				count = rs.getInt(1);
			}
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}

		return count;
	}

	/**
	 * @see AdminLogDAO#getAuditLogCountByDomain(Connection, DomainVO)
	 */
	protected static int getAuditLogCountByDomain(Connection db, DomainVO domain) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			// @formatter:off
			statement = db.prepareStatement("select distinct count(*) from dpa_admin_log where domain_id=?");

			// @formatter:on

			statement.setInt(1, domain.getId());
			// count(*) returns one row even when the domain has no logs, giving 0.
			ResultSet rs = statement.executeQuery();
			if (rs.next())
			{
				return rs.getInt(1);
			}
			else
			{
				throw new NoDataFoundException("Nothing to Count");
			}
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}
}
