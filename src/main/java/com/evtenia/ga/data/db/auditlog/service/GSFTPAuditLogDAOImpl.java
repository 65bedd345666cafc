/*
 * Reads and updates rows of the GSFTP audit log table over a caller-supplied JDBC connection.
 * Audit log search comes as a count plus a page of rows, with the paging done either in the
 * database or in Java. Both paths build the same filter and domain clauses and bind parameters in
 * the same order. Every row-reading query selects SELECT_COLUMNS, so every result is mapped by
 * currentRowToJobVO. The unindexed-row methods find, page and mark rows by the indexed column.
 */
package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GSFTPAuditLogVO;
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

/**
 * Only static methods, and the caller owns the connection: each method closes just its own
 * statement and never commits, rolls back or closes the connection.
 */
public class GSFTPAuditLogDAOImpl {
	private static final String TABLE_NAME = "dpa_gsftp_audit_log";
	/**
	 * Column order here is the positional contract for currentRowToJobVO, and the list doubles as
	 * the whitelist of sortable columns in getOrderColumn.
	 */
	private static final String SELECT_COLUMNS = "event_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port," +
			" session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path, domain_id, checksum";

	protected static int getAuditLogCount(Connection connection, List<BaseFilter> filters, List<DomainVO> domains)
		throws DAOException {
		PreparedStatement statement = null;
		int count = 0;

		try {
			String query = "select count(*) from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(connection, false, filters);
			// The domain clause is built from the filtered query text, and its parameters follow
			// the filter parameters, so binding below must run filters first, then domains.
			statement = connection.prepareStatement(query + RDBMSUtilities.getDomainWhereClause(domains, query, true));

			int index = 0;

			index = RDBMSUtilities.setFilterParameters(index, statement, filters); // This will return the next available index
			RDBMSUtilities.addDomainParameters(index, statement, domains);

			java.sql.ResultSet rs = statement.executeQuery();

			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}

		return count;
	}

	protected static List<AuditLogVO> getAuditLogs(Connection connection, List<BaseFilter> filters, List<DomainVO> domains, int offset, int limit,
		String fieldOrder, SortOrder sortOrder) throws DAOException {
		// The system property picks the strategy per call, so both paths must return the same rows
		// for the same offset and limit.
		if (SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue()) return getNonPaginatedAuditLogs(connection, filters, domains, offset, limit, fieldOrder, sortOrder);

		return getPaginatedAuditLogs(connection, filters, domains, offset, limit, fieldOrder, sortOrder);
	}

	private static List<AuditLogVO> getNonPaginatedAuditLogs(Connection connection, List<BaseFilter> filters, List<DomainVO> domains, int offset, int limit,
		String fieldOrder, SortOrder sortOrder) throws DAOException {
		PreparedStatement statement = null;
		List result = new ArrayList(100);

		try {
			String query = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(connection, false, filters);
			String extra = RDBMSUtilities.getDomainWhereClause(domains, query, true);

			query += extra;
			query += "order by " + getOrderColumn(fieldOrder) + " " + sortOrder.getCode();

			statement = connection.prepareStatement(query);

			int index = RDBMSUtilities.setFilterParameters(0, statement, filters); // This will return the next available index

			RDBMSUtilities.addDomainParameters(index, statement, domains);

			java.sql.ResultSet rs = statement.executeQuery();
			// The database returns every matching row in sort order; paging happens here, e.g.
			// offset 20, limit 10 skips rows 1 to 20, adds rows 21 to 30, then stops reading.
			int position = 0;
			int rows = 0;

			while (rs.next()) {
				if (position < offset) {
					++position;
					continue;
				}

				result.add(currentRowToJobVO(rs));

				++rows;

				if (rows >= limit) break;
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}

		return result;
	}

	private static List<AuditLogVO> getPaginatedAuditLogs(Connection connection, List<BaseFilter> filters, List<DomainVO> domains, int offset, int limit,
		String fieldOrder, SortOrder sortOrder) throws DAOException {
		PreparedStatement statement = null;
		List result = new ArrayList(100);

		try {
			String select = "select " + SELECT_COLUMNS;
			String from = "from " + TABLE_NAME;
			String query = RDBMSUtilities.getFiltersClause(connection, false, filters);
			String extra = RDBMSUtilities.getDomainWhereClause(domains, query, true);

			query += extra;
			String order = "order by " + getOrderColumn(fieldOrder) + " " + sortOrder.getCode();

			// Offset and limit go into the SQL, so every row returned is already in the requested
			// page and is kept.
			String sql = RDBMSUtilities.buildPaginatedQuery(select, from, query, order, offset, limit);
			statement = connection.prepareStatement(sql);

			// Binding again starts at the first placeholder, as in the count query.
			int index = RDBMSUtilities.setFilterParameters(0, statement, filters); // This will return the next available index

			RDBMSUtilities.addDomainParameters(index, statement, domains);

			java.sql.ResultSet rs = statement.executeQuery();

			while (rs.next()) {
				result.add(currentRowToJobVO(rs));
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}

		return result;
	}

	/**
	 * Only a name found in SELECT_COLUMNS reaches the ORDER BY text, and the column's own spelling
	 * is returned: " START_TIME " matches and yields "start_time". A null or unknown field throws
	 * IllegalArgumentException, which the search methods wrap in DAOException.
	 */
	private static String getOrderColumn(String fieldOrder) {
		if (fieldOrder != null) {
			String column = fieldOrder.trim();

			for (String name : SELECT_COLUMNS.split(",")) {
				if (name.trim().equalsIgnoreCase(column)) return name.trim();
			}
		}

		throw new IllegalArgumentException("Invalid sort field: " + fieldOrder);
	}

	private static GSFTPAuditLogVO currentRowToJobVO(java.sql.ResultSet rs) throws DAOException {
		try {
			GSFTPAuditLogVO log = new GSFTPAuditLogVO();
			// Columns are read by position, one pre-increment per column, so this sequence must
			// match SELECT_COLUMNS exactly. Inserting a column there without a matching read here
			// shifts every later value.
			int i = 0;

			log.setEventId(rs.getLong(++i));
			log.setSystemName(rs.getString(++i));
			log.setStartTime(rs.getTimestamp(++i));
			log.setEndTime(rs.getTimestamp(++i));
			// Severity is stored as text, and only its first character is kept.
			log.setSeverity(rs.getString(++i).charAt(0));
			log.setLocalIPAddress(rs.getString(++i));
			log.setLocalPort(rs.getInt(++i));
			log.setRemoteIPAddress(rs.getString(++i));
			log.setRemotePort(rs.getInt(++i));
			// The session_id column fills the tracking id.
			log.setTrackingId(rs.getString(++i));
			log.setUser(rs.getString(++i));
			log.setCommand(rs.getInt(++i));
			log.setEventType(rs.getInt(++i));
			log.setTimeTaken(rs.getLong(++i));
			log.setFilePath(rs.getString(++i));
			log.setFileSize(rs.getLong(++i));
			log.setRemarks(rs.getString(++i));
			log.setUserID(rs.getInt(++i));
			log.setVirtualPath(rs.getString(++i));
			// The stored domain id is resolved into a domain object through DomainWorker, not kept
			// as a bare number.
			log.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
			log.setChecksum(rs.getString(++i));

			return log;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		}
	}

	protected static int getUnindexedLogCount(Connection connection) throws DAOException {
		final String query = "select count(*) from " + TABLE_NAME + " where indexed=?";
		int count = 0;

		PreparedStatement statement = null;

		try {
			statement = connection.prepareStatement(query);
			// Only rows whose indexed column holds the NOT_INDEXED code are counted.
			statement.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());

			ResultSet resultSet = statement.executeQuery();

			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}

		return count;
	}

	protected static List<IndexLogVO> getUnindexedLogs(Connection connection, int offset, int limit) throws DAOException {
		PreparedStatement statement = null;

		try {
			String select = "select " + SELECT_COLUMNS;
			String from = "from " + TABLE_NAME;
			String where = "where indexed = ?";
			// Sorting by event_id gives successive offset/limit pages a fixed order while the set
			// of unindexed rows is unchanged.
			String order = "order by event_id asc";

			String query = RDBMSUtilities.buildPaginatedQuery(select, from, where, order, offset, limit);

			statement = connection.prepareStatement(query);
			statement.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());

			ResultSet resultSet = statement.executeQuery();
			List<IndexLogVO> results = new ArrayList<IndexLogVO>();

			while (resultSet.next()) {
				// Rows are mapped with the same GSFTP mapper, so each element is a
				// GSFTPAuditLogVO.
				results.add(currentRowToJobVO(resultSet));
			}

			return results;
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}
	}

	protected static void updateIndexedStatus(Connection connection, List<AuditRecordID> theIDs, AuditLogIndexStatus indexedStatus)
		throws DAOException {
		PreparedStatement ps = null;
		String query = "update " + TABLE_NAME + " set indexed=? where event_id=?";

		try {
			ps = connection.prepareStatement(query);

			// One prepared statement is reused, with both parameters rebound and one update run
			// per id. An empty list runs no update, and ids with no matching row change nothing.
			// Earlier updates are not undone by this method if a later one fails.
			for (AuditRecordID recordID : theIDs) {
				int index = 0;

				ps.setString(++index, indexedStatus.getCode());
				ps.setLong(++index, recordID.getEntryId());
				ps.executeUpdate();
			}
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
}
