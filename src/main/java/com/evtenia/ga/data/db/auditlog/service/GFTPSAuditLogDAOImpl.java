/*
 * Reads and updates rows of the GFTPS audit-log table through a JDBC connection that the caller
 * supplies. Counting and listing build their SQL from caller filters plus a domain restriction.
 * They bind the filter parameters first and the domain parameters after them, then map each row to
 * a value object by column position. A system property decides whether paging is done in the SQL
 * or by skipping rows in Java. A second path serves indexing: it counts and pages rows marked with
 * the not-indexed code, and updateIndexedStatus writes a new code back by event_id. All methods
 * are static, keep no state, and close their own statement but never the connection.
 */
package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GFTPSAuditLogVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GFTPSAuditLogDAOImpl
{
	private static final String TABLE_NAME = "dpa_gftps_audit_log";

	/**
	 * Column order here is the order currentRowToLogVO reads by position. It is also the list
	 * getSortColumn checks sort names against, so adding or moving a column means changing both.
	 */
	private static final String SELECT_COLUMNS = "event_id, system_name, start_time, end_time, severity, local_ip, "
			+ "local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, "
			+ "file_size, remarks, user_id, virtual_path, domain_id, checksum";

	/**
	 * Counts the rows that the filters and domains select, building clauses and binding parameters
	 * the same way the list methods do. Returns 0 if no row comes back. Any failure, including a
	 * runtime exception, is rethrown as DAOException.
	 */
	protected static int getAuditLogCount(
			Connection iConnection,
			List<BaseFilter> iFilters,
			List<DomainVO> iDomains)
					throws DAOException
	{
		PreparedStatement _PreparedStatement = null;
		int _Count = 0;

		try {

			String _Query = "select count(*) from " + TABLE_NAME
					+ RDBMSUtilities.getFiltersClause(iConnection, false, iFilters);

			// The domain clause goes after the filter clause and is built with the query text so
			// far as input.
			_PreparedStatement = iConnection.prepareStatement(_Query
					+ RDBMSUtilities.getDomainWhereClause(iDomains, _Query, true));

			// Placeholders are filled in the order their clauses appear: filter values from index
			// 0 onward, then domain values from the index setFilterParameters returns. Swapping
			// these two calls would put values in the wrong slots.
			int _Index = RDBMSUtilities.setFilterParameters(0, _PreparedStatement, iFilters);
			RDBMSUtilities.addDomainParameters(_Index, _PreparedStatement, iDomains);

			ResultSet _ResultSet = _PreparedStatement.executeQuery();

			if (_ResultSet.next()) {
				_Count = _ResultSet.getInt(1);
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(_PreparedStatement);
		}

		return _Count;
	}

	protected static List<AuditLogVO> getAuditLogs(
			Connection iConnection,
			List<BaseFilter> iFilters,
			List<DomainVO> iDomains,
			int iStart,
			int iLimit,
			String iSortName,
			SortOrder iSortOrder)
					throws DAOException
	{
		// When BYPASS_PAGINATED_QUERIES is true, offset and limit are handled in the row loop
		// instead of in SQL. Both paths take the same arguments and map rows the same way.
		if (SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue()) {
			return getNonPaginatedAuditLogs(iConnection, iFilters, iDomains, iStart, iLimit, iSortName, iSortOrder);
		} else {
			return getPaginatedAuditLogs(iConnection, iFilters, iDomains, iStart, iLimit, iSortName, iSortOrder);
		}
	}

	/**
	 * Runs the full sorted query and pages in Java by reading past rows, so up to iStart+iLimit
	 * rows are fetched from the database.
	 */
	private static List<AuditLogVO> getNonPaginatedAuditLogs(
			Connection iConnection,
			List<BaseFilter> iFilters,
			List<DomainVO> iDomains,
			int iStart,
			int iLimit,
			String iSortName,
			SortOrder iSortOrder)
					throws DAOException
	{
		PreparedStatement _PreparedStatement = null;
		List<AuditLogVO> _List = new ArrayList<AuditLogVO>(100);

		try {

			String _BaseQuery = "select " + SELECT_COLUMNS + " from " + TABLE_NAME
					+ RDBMSUtilities.getFiltersClause(iConnection, false, iFilters);

			String _Query = _BaseQuery
					+ RDBMSUtilities.getDomainWhereClause(iDomains, _BaseQuery, true)
					+ "order by " + getSortColumn(iSortName) + " " + iSortOrder.getCode();

			_PreparedStatement = iConnection.prepareStatement(_Query);

			int _Index = RDBMSUtilities.setFilterParameters(0, _PreparedStatement, iFilters);
			RDBMSUtilities.addDomainParameters(_Index, _PreparedStatement, iDomains);

			ResultSet _ResultSet = _PreparedStatement.executeQuery();
			int _RecordCounter = 0;
			int _RowLimitCounter = 0;

			// With iStart 20 and iLimit 10, the first 20 rows only raise _RowLimitCounter, rows 21
			// to 30 are mapped, and the loop breaks after the tenth add. Because the limit check
			// follows the add, an iLimit of 0 or less still returns one row if any row lies past
			// the offset.
			while (_ResultSet.next()) {
				// skip rows before the requested start offset
				if (_RowLimitCounter < iStart) {
					_RowLimitCounter++;
					continue;
				}

				_List.add(currentRowToLogVO(_ResultSet));

				if ((++_RecordCounter) >= iLimit) {
					break;
				}
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(_PreparedStatement);
		}

		return _List;
	}

	/**
	 * Hands offset and limit to RDBMSUtilities.buildPaginatedQuery along with the separate select,
	 * from, where and order-by parts. Every row that comes back is mapped, with no counting here.
	 */
	private static List<AuditLogVO> getPaginatedAuditLogs(
			Connection iConnection,
			List<BaseFilter> iFilters,
			List<DomainVO> iDomains,
			int iStart,
			int iLimit,
			String iSortName,
			SortOrder iSortOrder)
					throws DAOException
	{
		PreparedStatement _PreparedStatement = null;
		List<AuditLogVO> _List = new ArrayList<AuditLogVO>(100);

		try {

			String _SelectQuery = "select " + SELECT_COLUMNS;
			String _FromQuery = "from " + TABLE_NAME;
			String _WhereQuery = RDBMSUtilities.getFiltersClause(iConnection, false, iFilters);
			String _OrderByQuery = "order by " + getSortColumn(iSortName) + " " + iSortOrder.getCode();

			// The where part passed on holds both the filter and the domain conditions, matching
			// the two binding calls below.
			_WhereQuery = _WhereQuery + RDBMSUtilities.getDomainWhereClause(iDomains, _WhereQuery, true);

			String _Query = RDBMSUtilities.buildPaginatedQuery(
					_SelectQuery,
					_FromQuery,
					_WhereQuery,
					_OrderByQuery,
					iStart,
					iLimit);

			_PreparedStatement = iConnection.prepareStatement(_Query);

			int _Index = RDBMSUtilities.setFilterParameters(0, _PreparedStatement, iFilters);
			RDBMSUtilities.addDomainParameters(_Index, _PreparedStatement, iDomains);

			ResultSet _ResultSet = _PreparedStatement.executeQuery();

			while (_ResultSet.next()) {
				_List.add(currentRowToLogVO(_ResultSet));
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(_PreparedStatement);
		}

		return _List;
	}

	/**
	 * Compares the sort name, trimmed and case-insensitive, with each listed column and returns
	 * the column's own spelling, so only a listed name reaches the order-by text. For example, "
	 * Start_Time " yields "start_time". A null or unknown name throws IllegalArgumentException,
	 * which the list methods rethrow as DAOException.
	 */
	private static String getSortColumn(String iSortName)
	{
		if (iSortName != null) {
			for (String _Column : SELECT_COLUMNS.split(",")) {
				if (_Column.trim().equalsIgnoreCase(iSortName.trim())) {
					return _Column.trim();
				}
			}
		}
		throw new IllegalArgumentException("Invalid sort column: " + iSortName);
	}

	/**
	 * Reads the current row by position, 1 through 21, in SELECT_COLUMNS order, so it only fits
	 * result sets selected with those columns. session_id becomes the tracking id, and domain_id
	 * is turned into a domain through DomainWorker. Only SQLException is wrapped here; other
	 * exceptions pass up to the caller.
	 */
	private static GFTPSAuditLogVO currentRowToLogVO(ResultSet iResultSet)
			throws DAOException
	{
		try {

			GFTPSAuditLogVO _LogVO = new GFTPSAuditLogVO();
			int _Index = 0;

			_LogVO.setEventId(iResultSet.getLong(++_Index));
			_LogVO.setSystemName(iResultSet.getString(++_Index));
			_LogVO.setStartTime(iResultSet.getTimestamp(++_Index));
			_LogVO.setEndTime(iResultSet.getTimestamp(++_Index));
			// Only the first character of severity is kept. A null or empty value throws a runtime
			// exception here, not a DAOException.
			_LogVO.setSeverity(iResultSet.getString(++_Index).charAt(0));
			_LogVO.setLocalIPAddress(iResultSet.getString(++_Index));
			_LogVO.setLocalPort(iResultSet.getInt(++_Index));
			_LogVO.setRemoteIPAddress(iResultSet.getString(++_Index));
			_LogVO.setRemotePort(iResultSet.getInt(++_Index));
			_LogVO.setTrackingId(iResultSet.getString(++_Index));
			_LogVO.setUser(iResultSet.getString(++_Index));
			_LogVO.setCommand(iResultSet.getInt(++_Index));
			_LogVO.setEventType(iResultSet.getInt(++_Index));
			_LogVO.setTimeTaken(iResultSet.getLong(++_Index));
			_LogVO.setFilePath(iResultSet.getString(++_Index));
			_LogVO.setFileSize(iResultSet.getLong(++_Index));
			_LogVO.setRemarks(iResultSet.getString(++_Index));
			_LogVO.setUserID(iResultSet.getInt(++_Index));
			_LogVO.setVirtualPath(iResultSet.getString(++_Index));
			_LogVO.setDomain(DomainWorker.getDomain(iResultSet.getInt(++_Index)));
			_LogVO.setChecksum(iResultSet.getString(++_Index));

			return _LogVO;

		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Counts rows still marked with the not-indexed code, the same condition getUnindexedLogs
	 * pages through. Unlike the list methods, only SQLException is turned into DAOException.
	 */
	protected static int getUnindexedLogCount(Connection iConnection)
			throws DAOException
	{
		int _Count = 0;
		PreparedStatement _PreparedStatement = null;

		try {
			_PreparedStatement = iConnection.prepareStatement("select count(*) from " + TABLE_NAME + " where indexed=?");
			_PreparedStatement.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());

			ResultSet _ResultSet = _PreparedStatement.executeQuery();

			if (_ResultSet.next()) {
				_Count = _ResultSet.getInt(1);
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(_PreparedStatement);
		}

		return _Count;
	}

	/**
	 * Returns one page of not-indexed rows, ordered by event_id ascending, so successive start
	 * offsets walk the rows in a fixed order. Caller filters and sort names do not apply here. It
	 * reuses the audit-list mapper, so the mapped type must also be an IndexLogVO.
	 */
	protected static List<IndexLogVO> getUnindexedLogs(
			Connection iConnection,
			int iStart,
			int iLimit)
					throws DAOException
	{
		PreparedStatement _PreparedStatement = null;

		try {

			String _SelectQuery = "select " + SELECT_COLUMNS;
			String _FromQuery = "from " + TABLE_NAME;
			String _WhereQuery = "where indexed = ?";
			String _OrderByQuery = "order by event_id asc";

			String _Query = RDBMSUtilities.buildPaginatedQuery(
					_SelectQuery,
					_FromQuery,
					_WhereQuery,
					_OrderByQuery,
					iStart,
					iLimit);

			_PreparedStatement = iConnection.prepareStatement(_Query);

			int _Index = 0;

			// Binds the where part's one placeholder to the not-indexed code.
			_PreparedStatement.setString(++_Index, AuditLogIndexStatus.NOT_INDEXED.getCode());

			ResultSet _ResultSet = _PreparedStatement.executeQuery();
			List<IndexLogVO> _List = new ArrayList<IndexLogVO>();

			while (_ResultSet.next()) {
				_List.add(currentRowToLogVO(_ResultSet));
			}

			return _List;

		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(_PreparedStatement);
		}
	}

	/**
	 * Sets the indexed code on each listed event_id, reusing one statement and running one update
	 * per record. No commit is issued, so whether the changes persist depends on the connection's
	 * auto-commit mode or the caller's transaction. If an update fails, the earlier ones have
	 * already run. An empty list runs no update.
	 */
	protected static void updateIndexedStatus(
			Connection iConnection,
			List<AuditRecordID> iRecordIDs,
			AuditLogIndexStatus iStatus)
					throws DAOException
	{
		PreparedStatement _PreparedStatement = null;
		String _UpdateStatement = "update " + TABLE_NAME + " set indexed=? where event_id=?";

		try {
			_PreparedStatement = iConnection.prepareStatement(_UpdateStatement);

			for (AuditRecordID _Record : iRecordIDs) {

				int _Index = 0;

				_PreparedStatement.setString(++_Index, iStatus.getCode());
				_PreparedStatement.setLong(++_Index, _Record.getEntryId());
				_PreparedStatement.executeUpdate();
			}

		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(_PreparedStatement);
		}
	}
}
