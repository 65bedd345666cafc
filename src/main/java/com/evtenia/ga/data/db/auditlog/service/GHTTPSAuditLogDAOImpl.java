/*
 * Reads and updates the GHTTPS audit-log table through a JDBC connection that the caller supplies.
 * Its 25 columns add package, payload, recipient email and phone data to the common audit fields.
 * Counting and listing join the caller's filters with a domain restriction and bind filter values
 * before domain values. A system property picks SQL paging or skipping rows in Java, and both map
 * rows by position into GHTTPSAuditLogVO. Separate methods count and page the not-indexed rows and
 * write a new index code per event_id. No method holds state or closes the connection.
 */
package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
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

public class GHTTPSAuditLogDAOImpl
{
	private static final String TABLE_NAME = "dpa_ghttps_audit_log";

	/**
	 * currentRowToJobVO reads these columns by position and getSortColumn accepts only these
	 * names, so the list order and both methods must change together.
	 */
	private static final String SELECT_COLUMNS = "event_id, system_name, start_time, end_time, severity, local_ip, "
			+ "local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, "
			+ "file_size, remarks, package_id, payload_id, recipient_email, user_id, virtual_path, domain_id, "
			+ "sms_phone, checksum";

	/**
	 * Totals the rows selected by the filters and domain list. It uses the same clause order and
	 * binding order as the list methods, and returns 0 when the result set is empty.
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

			_PreparedStatement = iConnection.prepareStatement(_Query
					+ RDBMSUtilities.getDomainWhereClause(iDomains, _Query, true));

			// setFilterParameters returns the last index it used, and domain values are bound from
			// there. Reversing these calls would misalign the placeholders.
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
		// The property is read on every call, so changing it switches paging strategy for the next
		// request without any other change.
		if (SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue()) {
			return getNonPaginatedAuditLogs(iConnection, iFilters, iDomains, iStart, iLimit, iSortName, iSortOrder);
		} else {
			return getPaginatedAuditLogs(iConnection, iFilters, iDomains, iStart, iLimit, iSortName, iSortOrder);
		}
	}

	/**
	 * Fetches the whole sorted result and discards rows before iStart on the client. The database
	 * therefore returns up to iStart+iLimit rows for one page.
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

			// Example: iStart 0 and iLimit 25 maps the first 25 rows and then breaks. If fewer
			// rows match, the loop ends when the result set runs out. An iLimit of 0 or less still
			// adds one row, since the counter is checked after the add.
			while (_ResultSet.next()) {
				// skip rows before the requested start offset
				if (_RowLimitCounter < iStart) {
					_RowLimitCounter++;
					continue;
				}

				_List.add(currentRowToJobVO(_ResultSet));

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
	 * Offset and limit are applied inside the SQL built by buildPaginatedQuery, so this loop maps
	 * every returned row without counting.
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

			// Filter and domain conditions are joined into one where part before paging wraps the
			// query. The binding calls below follow that same order.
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
				_List.add(currentRowToJobVO(_ResultSet));
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(_PreparedStatement);
		}

		return _List;
	}

	/**
	 * Returns the canonical spelling of a listed column matched case-insensitively after trimming.
	 * For example, "USER_NAME" yields "user_name". Null or unlisted names throw
	 * IllegalArgumentException, which callers wrap in DAOException.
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
	 * Maps the current row into a GHTTPSAuditLogVO by position, 1 through 25, following
	 * SELECT_COLUMNS. Any change in column order shifts every later field. Only SQLException is
	 * turned into DAOException here.
	 */
	private static GHTTPSAuditLogVO currentRowToJobVO(ResultSet iResultSet)
			throws DAOException
	{
		try {

			GHTTPSAuditLogVO _LogVO = new GHTTPSAuditLogVO();
			int _Index = 0;

			_LogVO.setEventId(iResultSet.getLong(++_Index));
			_LogVO.setSystemName(iResultSet.getString(++_Index));
			_LogVO.setStartTime(iResultSet.getTimestamp(++_Index));
			_LogVO.setEndTime(iResultSet.getTimestamp(++_Index));
			// The first character of severity is stored. A null or empty column raises a runtime
			// exception instead of DAOException at this level.
			_LogVO.setSeverity(iResultSet.getString(++_Index).charAt(0));
			_LogVO.setLocalIPAddress(iResultSet.getString(++_Index));
			_LogVO.setLocalPort(iResultSet.getInt(++_Index));
			_LogVO.setRemoteIPAddress(iResultSet.getString(++_Index));
			_LogVO.setRemotePort(iResultSet.getInt(++_Index));
			_LogVO.setTrackingId(iResultSet.getString(++_Index));
			// user_name alone passes through RDBMSUtilities.getSpaceAsEmptyString before it is
			// stored; the other strings are stored as read.
			_LogVO.setUser(RDBMSUtilities.getSpaceAsEmptyString(iResultSet.getString(++_Index)));
			_LogVO.setCommand(iResultSet.getInt(++_Index));
			_LogVO.setEventType(iResultSet.getInt(++_Index));
			_LogVO.setTimeTaken(iResultSet.getLong(++_Index));
			_LogVO.setFilePath(iResultSet.getString(++_Index));
			_LogVO.setFileSize(iResultSet.getLong(++_Index));
			_LogVO.setRemarks(iResultSet.getString(++_Index));
			_LogVO.setPackageId(iResultSet.getString(++_Index));
			_LogVO.setPayloadId(iResultSet.getString(++_Index));
			_LogVO.setRecipientEmail(iResultSet.getString(++_Index));
			_LogVO.setUserID(iResultSet.getInt(++_Index));
			_LogVO.setVirtualPath(iResultSet.getString(++_Index));
			// The numeric domain_id is resolved to a domain object through DomainWorker.
			// sms_phone, read next, is stored as the recipient phone.
			_LogVO.setDomain(DomainWorker.getDomain(iResultSet.getInt(++_Index)));
			_LogVO.setRecipientPhone(iResultSet.getString(++_Index));
			_LogVO.setChecksum(iResultSet.getString(++_Index));

			return _LogVO;

		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Counts rows whose indexed column equals the not-indexed code, the same rows getUnindexedLogs
	 * returns page by page. Only SQLException is converted to DAOException.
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
	 * Pages the not-indexed rows by ascending event_id so that repeated calls with growing start
	 * offsets see a stable order. The rows are mapped with the audit-list mapper, whose result
	 * must also be an IndexLogVO.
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

			// The only bound value is the not-indexed code for the where part's single
			// placeholder.
			_PreparedStatement.setString(++_Index, AuditLogIndexStatus.NOT_INDEXED.getCode());

			ResultSet _ResultSet = _PreparedStatement.executeQuery();
			List<IndexLogVO> _List = new ArrayList<IndexLogVO>();

			while (_ResultSet.next()) {
				_List.add(currentRowToJobVO(_ResultSet));
			}

			return _List;

		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(_PreparedStatement);
		}
	}

	/**
	 * Applies one index code to each listed event_id with a single reused statement and one
	 * executeUpdate per record. No commit happens here, so the connection's auto-commit mode or
	 * the caller decides when the changes persist. A failure partway leaves the earlier updates
	 * executed, and an empty list changes nothing.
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
