package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASHeader;
import com.evtenia.dpa.ghttps.as.DigestAlgorithm;
import com.evtenia.dpa.ghttps.as.EncryptionAlgorithm;
import com.evtenia.dpa.ghttps.as.MdnType;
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
import java.util.Iterator;
import java.util.List;

/**
 * Static DAO for the dpa_as2_audit_log table. Every method uses the caller's connection and closes
 * only the statement it prepared, never the connection.
 */
public class AS2AuditLogDAOImpl
{
	private static final String TABLE_NAME = "dpa_as2_audit_log";

	/**
	 * The order of these columns must match the order of the index reads in currentRowToLogVO.
	 * Adding, removing or reordering a column means changing both.
	 */
	private static final String SELECT_COLUMNS = "event_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, remarks, message_id, mic, mic_algorithm, signature_algorithm, encryption_algorithm, compressed, mdn_type, mdn_signed, mdn_sent, subject, from_id, to_id, user_id, domain_id, checksum";

	/*****
	 * Get the audit logs count
	 * 
	 * @param conn a connection to the database
	 * @param filters a list of filters to execute the query
	 * @param domains the domains for which to perform the check
	 * @return the logs count
	 * @exception DAOException if an error occurs
	 *****/
	protected static int getAuditLogCount(Connection conn, List<BaseFilter> filters, List<DomainVO> domains) throws DAOException
	{
		// Stays 0 if the query returns no row.
		int count = 0;
		int idc = 0;

		/** setup local variables **/
		PreparedStatement pstmt = null;

		try
		{
			// build the SQL
			String sql = "select count(*) from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(conn, false, filters);
			// add the domain where clause
			pstmt = conn.prepareStatement(sql + RDBMSUtilities.getDomainWhereClause(domains, sql, true));
			// set filter parameters
			idc = RDBMSUtilities.setFilterParameters(idc, pstmt, filters);
			// set domain parameters
			RDBMSUtilities.addDomainParameters(idc, pstmt, domains);

			// execute the query
			ResultSet rset = pstmt.executeQuery();
			if (rset.next())
				count = rset.getInt(1);
		}
		catch (Throwable t)
		{
			// throws the exception
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			// Closing the statement also closes its ResultSet under JDBC rules. The connection
			// stays open for the caller.
			RDBMSDataSource.closeStatement(pstmt);
		}

		return count;
	}

	/*****
	 * Get a list of audit logs
	 * 
	 * @param conn a connection to the database
	 * @param filters a list of filters to execute the query
	 * @param domains the domains for which to perform the check
	 * @param first the first record to return
	 * @param size the max number of records to return
	 * @param sortBy the sort field
	 * @param order the sort order
	 * @return an ArrayList of AuditLogVO matching the filters criteria with the startIndex to first+size-1 index values
	 * @exception DAOException if an error occurs
	 *****/
	protected static List<AuditLogVO> getAuditLogs(Connection conn, List<BaseFilter> filters, List<DomainVO> domains, int first, int size, String sortBy, SortOrder order) throws DAOException
	{
		// Both paths take the same arguments and return the same window of rows. Only the place
		// where rows are skipped differs.
		if (SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue())
			return getNonPaginatedAuditLogs(conn, filters, domains, first, size, sortBy, order);
		else
			return getPaginatedAuditLogs(conn, filters, domains, first, size, sortBy, order);
	}

	/*****
	 * Get a list of audit logs in a non paginated way
	 * 
	 * @param conn a connection to the database
	 * @param filters a list of filters to execute the query
	 * @param domains the domains for which to perform the check
	 * @param first the first record to return
	 * @param size the max number of records to return
	 * @param sortBy the sort field
	 * @param order the sort order
	 * @return an ArrayList of AuditLogVO matching the filters criteria with the startIndex to first+size-1 index values
	 * @exception DAOException if an error occurs
	 *****/
	private static List<AuditLogVO> getNonPaginatedAuditLogs(Connection conn, List<BaseFilter> filters, List<DomainVO> domains, int first, int size, String sortBy, SortOrder order) throws DAOException
	{
		int idc = 0;
		int counter = 0;
		int iCounter = 0;
		// Every matching row is read and the first rows are skipped here in Java. For example,
		// first=20 and size=10 step over rows 0-19 and return rows 20-29.
		int startIndex = first;
		PreparedStatement pstmt = null;
		List<AuditLogVO> res = new ArrayList<>(100);

		try
		{
			// build the SQL
			String sql = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(conn, false, filters);
			// add the domains where clause
			sql = sql + RDBMSUtilities.getDomainWhereClause(domains, sql, true);
			// add the order clause
			sql += "order by " + sortBy + " " + order.getCode();

			// create the statement
			pstmt = conn.prepareStatement(sql);

			// set filter parameters
			idc = RDBMSUtilities.setFilterParameters(idc, pstmt, filters);
			// set domain parameters
			RDBMSUtilities.addDomainParameters(idc, pstmt, domains);
			// execute the query
			ResultSet rset = pstmt.executeQuery();

			// Stops as soon as size records are collected, so the rest of the result set is never
			// read.
			while (rset.next())
			{
				// check if still before the starting index
				if (iCounter < startIndex)
				{
					iCounter++;
					continue;
				}
				// add the record found
				res.add(currentRowToLogVO(rset));
				counter++;
				if (counter >= size)
					break;
			}
		}
		catch (Throwable t)
		{
			// throws the exception
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			/** close the statement **/
			RDBMSDataSource.closeStatement(pstmt);
		}

		return res;
	}

	/*****
	 * Get a list of audit logs using pagination
	 * 
	 * @param conn a connection to the database
	 * @param filters a list of filters to execute the query
	 * @param domains the domains for which to perform the check
	 * @param first the first record to return
	 * @param size the max number of records to return
	 * @param sortBy the sort field
	 * @param order the sort order
	 * @return an ArrayList of AuditLogVO matching the filters criteria with the startIndex to first+size-1 index values
	 * @exception DAOException if an error occurs
	 *****/
	private static List<AuditLogVO> getPaginatedAuditLogs(Connection conn, List<BaseFilter> filters, List<DomainVO> domains, int first, int size, String sortBy, SortOrder order) throws DAOException
	{
		int idc = 0;
		PreparedStatement pstmt = null;
		List<AuditLogVO> res = new ArrayList<>(100);

		try
		{
			String selectString = "select " + SELECT_COLUMNS;
			String fromString = "from " + TABLE_NAME;
			// Only the filter and domain parts carry placeholders, so binding works the same way
			// as in the non-paginated query.
			String sql = RDBMSUtilities.getFiltersClause(conn, false, filters);

			// add the domain where clause
			sql = sql + RDBMSUtilities.getDomainWhereClause(domains, sql, true);
			// make the query paged
			String orderby = "order by " + sortBy + " " + order.getCode();
			// The database returns only the requested page, so every row read here is kept.
			sql = RDBMSUtilities.buildPaginatedQuery(selectString, fromString, sql, orderby, first, size);

			// create the statement
			pstmt = conn.prepareStatement(sql);
			// set filter parameters
			idc = RDBMSUtilities.setFilterParameters(idc, pstmt, filters);
			// set domain parameters
			RDBMSUtilities.addDomainParameters(idc, pstmt, domains);
			// execute the query
			ResultSet rset = pstmt.executeQuery();

			// scroll the result set and get all records
			while (rset.next())
			{
				res.add(currentRowToLogVO(rset));
			}
		}
		catch (Throwable t)
		{
			// throws the exception
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			/** close the statement **/
			RDBMSDataSource.closeStatement(pstmt);
		}

		return res;
	}

	/**
	 * Get the AuditLogVO from the current row of the resultSet (it is assumed that the resultSet columns follow SELECT_COLUMNS and it can be closed by the calling method)
	 * 
	 * @param rset the ResultSet from which to get the AuditLogVO
	 * @return the AuditLogVO
	 * @throws DAOException if an exception is thrown
	 */
	protected static AS2AuditLogVO currentRowToLogVO(ResultSet rset) throws DAOException
	{
		// idc is advanced before each read, giving JDBC's 1-based column indexes in SELECT_COLUMNS
		// order.
		int idc = 0;

		try
		{
			AS2AuditLogVO log = new AS2AuditLogVO();
			log.setEventId(rset.getLong(++idc));
			log.setSystemName(rset.getString(++idc));
			log.setStartTime(rset.getTimestamp(++idc));
			log.setEndTime(rset.getTimestamp(++idc));
			String sev = rset.getString(++idc);
			// Only the first character of severity is kept. A null or empty value throws a runtime
			// exception, which is not caught here; the calling methods catch Throwable and wrap
			// it.
			log.setSeverity(sev.charAt(0));
			log.setLocalIPAddress(rset.getString(++idc));
			log.setLocalPort(rset.getInt(++idc));
			log.setRemoteIPAddress(rset.getString(++idc));
			log.setRemotePort(rset.getInt(++idc));
			log.setTrackingId(rset.getString(++idc));
			log.setUser(RDBMSUtilities.getSpaceAsEmptyString(rset.getString(++idc)));
			log.setCommand(rset.getInt(++idc));
			log.setEventType(rset.getInt(++idc));
			log.setTimeTaken(rset.getLong(++idc));
			log.setRemarks(rset.getString(++idc));

			log.setMessageId(rset.getString(++idc));
			log.setMic(rset.getString(++idc));
			log.setMicAlgorithm(rset.getString(++idc));

			// Null algorithm and MDN type columns leave the matching property unset instead of
			// being parsed.
			String s = rset.getString(++idc);
			if (s != null)
				log.setSignatureAlgorithm(DigestAlgorithm.parse(s));

			s = rset.getString(++idc);
			if (s != null)
				log.setEncryptionAlgorithm(EncryptionAlgorithm.parse(s));

			log.setCompressed(RDBMSUtilities.getStringAsBoolean(rset.getString(++idc)));

			s = rset.getString(++idc);
			if (s != null)
				log.setMdnType(MdnType.parse(s));

			log.setMdnSigned(RDBMSUtilities.getStringAsBoolean(rset.getString(++idc)));
			log.setMdnSent(RDBMSUtilities.getStringAsBoolean(rset.getString(++idc)));

			log.setSubject(rset.getString(++idc));
			log.setFromId(rset.getString(++idc));
			log.setToId(rset.getString(++idc));

			// JDBC getInt returns 0 for SQL NULL, so a missing user or domain id is read as 0.
			log.setUserID(rset.getInt(++idc));
			log.setDomain(DomainWorker.getDomain(rset.getInt(++idc)));
			log.setChecksum(rset.getString(++idc));

			return log;
		}
		catch (SQLException e)
		{
			// Only SQLException is wrapped here. Parse and runtime errors pass through unchanged.
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Get the number of records not yet indexed
	 * 
	 * @param con a connection to the database
	 * @return the number of records not yet indexed
	 * @throws DAOException
	 */
	protected static int getUnindexedLogCount(Connection con) throws DAOException
	{
		int res = 0;
		PreparedStatement pstmt = null;

		try
		{
			String sql = "select count(*) from " + TABLE_NAME + " where indexed=?";
			pstmt = con.prepareStatement(sql);
			// Matches rows by the NOT_INDEXED status code only. Any other status value is not
			// counted.
			pstmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			ResultSet rset = pstmt.executeQuery();
			if (rset.next())
			{
				res = rset.getInt(1);
			}
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}

		return res;
	}

	/**
	 * Get a list of unindexed audit logs
	 * 
	 * @param con a connection to the database
	 * @param first the first record to return
	 * @param max the max number of records to return
	 * @return a list of not yet indexed logs
	 * @throws DAOException
	 */
	protected static List<IndexLogVO> getUnindexedLogs(Connection con, int first, int max) throws DAOException
	{
		IndexLogVO res = null;
		PreparedStatement pstmt = null;

		try
		{
			String selectStr = "select " + SELECT_COLUMNS;
			String fromStr = "from " + TABLE_NAME;
			String sql = "where indexed = ?";
			// Ascending event_id gives a fixed row order, so first/max select the same slice on
			// every call.
			String orderBy = "order by event_id asc";
			sql = RDBMSUtilities.buildPaginatedQuery(selectStr, fromStr, sql, orderBy, first, max);
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			ResultSet rset = pstmt.executeQuery();
			List<IndexLogVO> res2 = new ArrayList<>();
			while (rset.next())
			{
				// currentRowToLogVO always builds an AS2AuditLogVO, so the cast holds. Each row
				// runs two more queries on the same connection while this result set is still
				// open.
				res = currentRowToLogVO(rset);
				AS2AuditLogVO as2Log = (AS2AuditLogVO) res;
				as2Log.setFiles(getFiles(con, as2Log.getEventId()));
				as2Log.setHeaders(getHeaders(con, as2Log.getEventId()));
				res2.add(as2Log);
			}
			return res2;
		}
		catch (Throwable e)
		{
			// Any failure, including one from the files or headers queries, comes back as a
			// DAOException.
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Update the indexed status for a list of AuditRecordIDs
	 * 
	 * @param con a connection to the database
	 * @param ids a list of AuditRecordIDs
	 * @param indexed the new indexed status
	 * @throws DAOException
	 */
	protected static void updateIndexedStatus(Connection con, List<AuditRecordID> ids, AuditLogIndexStatus indexed) throws DAOException
	{
		PreparedStatement pstmt = null;
		String sql = "update " + TABLE_NAME + " set indexed=? where event_id=?";
		try
		{
			pstmt = con.prepareStatement(sql);
			// One update runs per id, with no batching. An empty list prepares the statement and
			// runs nothing. Whether earlier updates remain after a failure depends on the caller's
			// commit mode.
			Iterator<AuditRecordID> i = ids.iterator();
			while (i.hasNext())
			{
				// Parameter indexes restart at 1 for each id.
				int idc = 0;
				AuditRecordID id = i.next();
				pstmt.setString(++idc, indexed.getCode());
				pstmt.setLong(++idc, id.getEntryId());
				pstmt.executeUpdate();
			}
		}
		catch (Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/*****
	 * Get the details of an AS2 audit log record, including its files and headers
	 * 
	 * @param con a connection to the database
	 * @param eventId the event ID
	 * @return the record found (null if no record found)
	 * @exception DAOException if an error occurs
	 *****/
	public static AS2AuditLogVO getDetails(Connection con, long eventId) throws DAOException
	{
		PreparedStatement pstmt = null;
		AS2AuditLogVO result = null;
		int counter = 0;
		try
		{
			String sql = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where event_id=?";
			pstmt = con.prepareStatement(sql);
			pstmt.setLong(++counter, eventId);
			ResultSet rset = pstmt.executeQuery();
			// No matching row leaves result null. If several rows share the event id, the last one
			// is returned.
			while (rset.next())
			{
				result = currentRowToLogVO(rset);
				// Files and headers are loaded only when the main row exists.
				result.setFiles(getFiles(con, eventId));
				result.setHeaders(getHeaders(con, eventId));
			}
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
		return result;
	}

	/*****
	 * Gets the as_file list for an AuditLogRecord
	 * 
	 * @param con
	 * @param eventId
	 * @return List of ASFile
	 * @exception DAOException if an error occurs
	 *****/
	private static ArrayList<ASFile> getFiles(Connection con, long eventId) throws DAOException
	{
		PreparedStatement pstmt = null;
		try
		{
			String sql = "select event_id, file_path, file_size, virtual_path, checksum from dpa_as2_audit_log_file where event_id=?";
			pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, eventId);
			ResultSet rset = pstmt.executeQuery();
			// An event with no files gives an empty list, not null.
			ArrayList<ASFile> asFiles = new ArrayList<>();
			while (rset.next())
			{
				ASFile file = new ASFile(rset.getLong(1), rset.getString(2), rset.getLong(3), rset.getString(4), rset.getString(5));
				asFiles.add(file);
			}
			return asFiles;
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/*****
	 * Gets the as_header list for an AuditLogRecord
	 * 
	 * @param con
	 * @param eventId
	 * @return ArrayList of ASHeader
	 * @exception DAOException if an error occurs
	 *****/
	private static ArrayList<ASHeader> getHeaders(Connection con, long eventId) throws DAOException
	{
		PreparedStatement pstmt = null;
		try
		{
			String sql = "select event_id, header_name, header_value, checksum from dpa_as2_audit_log_header where event_id=?";
			pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, eventId);
			ResultSet rset = pstmt.executeQuery();
			// An event with no headers gives an empty list, not null.
			ArrayList<ASHeader> asHeaders = new ArrayList<>();
			while (rset.next())
			{
				ASHeader header = new ASHeader();
				header.setEventID(rset.getLong(1));
				header.setName(rset.getString(2));
				header.setValue(rset.getString(3));
				header.setChecksum(rset.getString(4));
				asHeaders.add(header);
			}
			return asHeaders;
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

}
