package com.evtenia.ga.data.db.adminlog;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchRequest;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The access object that allows management of logs that report administrative
 * use.
 *
 */
public class AdminLogDAO
{
	public static final String COLUMN_ENTRY_ID = "entry_id";
	public static final String COLUMN_ENTRY_TYPE = "entry_type";
	public static final String COLUMN_COMP_TYPE = "comp_type";
	public static final String COLUMN_COMP_ID = "comp_id";
	public static final String COLUMN_COMP_NAME = "comp_name";
	public static final String COLUMN_ADMIN_USER_ID = "admin_user_id";
	public static final String COLUMN_ADMIN_USER_NAME = "admin_user_name";
	public static final String COLUMN_CREATED_ON = "created_on";
	public static final String COLUMN_COMP_DEF = "comp_def";

	/**
	 * @return The default columns to be added to the view.
	 */
	public static List<String> getDefaultColumns()
	{
		// Force the order of the following columns.
		List<String> columns = new ArrayList<>(8);
		// The order added here is the order the columns appear in the view; entry ID, component
		// ID, admin user ID and definition are left out.
		columns.add(COLUMN_ENTRY_TYPE);
		columns.add(COLUMN_COMP_TYPE);
		columns.add(COLUMN_COMP_NAME);
		columns.add(COLUMN_ADMIN_USER_NAME);
		columns.add(COLUMN_CREATED_ON);

		return columns;
	}

	/**
	 * Used to insert logs.
	 *
	 * @param connection
	 *            The connection to use.
	 * @param log
	 *            The log to insert.
	 * @return The ID of the log record that was inserted.
	 * @throws DAOException
	 */
	public static int insertLog(Connection connection, AdminLogVO log) throws DAOException
	{
		// The ID comes from the dpa_admin_log sequence before the row is written, so the caller
		// gets it back even though the insert itself returns nothing.
		int id = RDBMSDataSource.getNextIntForSequence("dpa_admin_log");
		AdminLogDBImpl.insertLog(connection, log, id);

		return id;
	}


	/**
	 * Used to insert log records when switching databases. The ID is taken
	 * from the given connection rather than the usual sequence.
	 *
	 * @param connection
	 *            The connection to use.
	 * @param log
	 *            The log to insert.
	 * @return The ID of the log record that was inserted.
	 * @throws DAOException
	 */
	public static int insertLogForSwitchDatabase(Connection connection, AdminLogVO log) throws DAOException
	{
		// Same insert as insertLog, but the next ID is read through the given connection instead
		// of the shared sequence.
		int id = RDBMSDataSource.getNextIntForAdminLogSwitchDatabase(connection);
		AdminLogDBImpl.insertLog(connection, log, id);

		return id;
	}

	/**
	 * Used to remove an audit log entry from the database.
	 *
	 * @param connection
	 *            The connection to use.
	 * @param logId
	 *            The identifier of the log to remove.
	 * @throws DAOException
	 */
	public static void deleteLog(Connection connection, int logId) throws DAOException
	{
		// Only the log row is deleted; details are removed separately through deleteLogDetail.
		AdminLogDBImpl.deleteLog(connection, logId);
	}

	/**
	 * Used to retrieve the additional details of an admin log entry.
	 *
	 * @param connection
	 *            The connection to use.
	 * @param logId
	 *            The identifier of the log whose details are retrieved.
	 * @return The additional details of an admin log entry, if found.
	 * @throws DAOException
	 */
	public static List<AdminLogDeflatedDetailVO> getDetails(Connection connection, int logId) throws DAOException
	{
		return AdminLogDBImpl.getDetails(connection, logId);
	}

	/**
	 * Used to retrieve logs from the database. Everything will be pulled out
	 * according to the filters supplied.
	 *
	 * @param connection
	 *            The connection to use.
	 * @param request
	 *            The request which handles filters by action, object type, and
	 *            paging information.
	 * @return The logs that match the supplied settings.
	 * @throws DAOException
	 *             Also thrown if nothing matches.
	 */
	public static List<AdminLogVOWrapper> search(Connection connection, AdminLogSearchRequest request)
		throws DAOException
	{
		// Rows come back one per log and detail pair, so a single log can appear in several
		// wrappers.
		return AdminLogDBImpl.search(connection, request);
	}

	/**
	 * Used to retrieve the number of logs from the database. Everything will be
	 * pulled out according to the filters supplied.
	 *
	 * @param connection
	 *            The connection to use.
	 * @param request
	 *            The request which handles filters by action, object type, and
	 *            paging information.
	 * @return The number of logs that match the supplied settings. If nothing
	 *         matches, 0 is returned.
	 * @throws DAOException
	 */
	public static int searchCount(Connection connection, AdminLogSearchRequest request)
		throws DAOException
	{
		// Returns 0 when nothing matches, unlike search, which throws.
		return AdminLogDBImpl.searchCount(connection, request);
	}

	/**
	 * Used to insert information about an administrative action.
	 *
	 * @param connection
	 *            The connection to use.
	 * @param detail
	 *            The detail to insert.
	 * @throws DAOException
	 */
	public static void insertLogDetail(Connection connection, AdminLogDeflatedDetailVO detail)
		throws DAOException
	{
		AdminLogDBImpl.insertLogDetail(connection, detail);
	}

	/**
	 * Used to delete additional details related to a log.
	 *
	 * @param connection
	 *            The connection to use.
	 * @param logId
	 *            The ID of the admin log record that contains the details to
	 *            remove.
	 * @throws DAOException
	 */
	public static void deleteLogDetail(Connection connection, int logId)
		throws DAOException
	{
		// Removes every detail row whose entry ID equals the given log ID.
		AdminLogDBImpl.deleteLogDetail(connection, logId);
	}

	/**
	 * Used to retrieve information about administrative actions that occurred
	 * on or before a given date.
	 *
	 * @param db
	 *            The connection to use.
	 * @param datePoint
	 *            The latest creation time of the logs to retrieve.
	 * @return The admin logs from before that date.
	 * @throws DAOException
	 */
	public static List<AdminLogVO> getPurgeableAdminLogs(Connection db, Timestamp datePoint)
		throws DAOException
	{
		// The cutoff is inclusive: logs created exactly at datePoint are returned.
		return AdminLogDBImpl.getPurgeableAdminLogs(db, datePoint);
	}

	/**
	 * Used to retrieve a total count of Audit Logs in a domain
	 *
	 * @param db
	 *            The connection to use.
	 * @param domain
	 *            The domain to get a count of logs in.
	 * @return The total number of logs found in that domain.
	 * @throws DAOException
	 */
	public static int getAuditLogCountByDomain(Connection db, DomainVO domain)
		throws DAOException
	{
		// Throws DAOException if the count query returns no row.
		return AdminLogDBImpl.getAuditLogCountByDomain(db, domain);
	}
}
