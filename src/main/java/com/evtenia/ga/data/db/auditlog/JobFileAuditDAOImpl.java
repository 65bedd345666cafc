/*
 * Reads and writes rows of the dpa_job_file_log audit table through plain JDBC on a
 * caller-supplied Connection. insertEvent binds a JobFileEventVO into the 29 columns named by
 * COLUMNS, and every row reader selects those same columns so currentRowToEventVO can map each row
 * back by position. search chooses between database-side paging and skipping rows in Java
 * according to a system property. The indexed column drives a second cycle: rows are fetched and
 * counted while NOT_INDEXED, then marked through updateIndexedStatus, and resetIndexed returns the
 * whole table to NOT_INDEXED. SQL failures surface as DAOException, except in
 * getAuditLogsBeforeDate, which stores them in its returned context.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.event.JobEventType;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class JobFileAuditDAOImpl
{
	private static final String TABLE = "dpa_job_file_log";

	/**
	 * Order matters: insertEvent binds parameters and currentRowToEventVO reads columns by
	 * position in exactly this sequence, so a column added or moved here must be added or moved in
	 * both methods too.
	 */
	public static final String COLUMNS = "event_id, event_type, transfer_direction, start_time, time_taken, job_id, task_name, status, source_file_name, source_file_path, source_file_size, source_server_host, source_server_user, source_resource_name, source_protocol, destination_file_name, destination_file_path, destination_file_size, destination_server_host, destination_server_user, destination_resource_name, destination_protocol, admin_user, domain_id, agent_id, agent_name, agent_group_id, agent_group_name, checksum";

	/**
	 * Both limits are used only as arguments to StringUtilities.shorten when storing the source
	 * and destination host names.
	 */
	private static final int SERVER_HOST_MAX_LENGTH = 128;
	private static final int SERVER_HOST_DOT_INDEX = 95;

	/**
	 * Binds the 29 parameters in COLUMNS order, using a running index that is incremented before
	 * each set so it always equals the number of columns bound so far. The value object is updated
	 * with the event id and normalized fields as it goes, so after a successful call it matches
	 * the stored row. Any Throwable is wrapped in a DAOException.
	 */
	protected static void insertEvent(Connection conn, JobFileEventVO data) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement("INSERT into " + TABLE + "(" + COLUMNS + ")values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int index = 0;
			// The id comes from a sequence helper rather than from the insert itself. It is set on
			// data before execution, so data keeps it even if the insert then fails.
			long nextEventId = RDBMSDataSource.getNextLongForJobFileLog();
			data.setEventId(nextEventId);
			index++;
			ps.setLong(index, nextEventId);
			index++;
			ps.setShort(index, data.getEventType().getCode());
			index++;
			ps.setString(index, data.getTransferDirection());
			index++;
			ps.setTimestamp(index, data.getStartTime());
			// A zero duration is stored as SQL NULL. currentRowToEventVO reads it back with
			// getLong, which returns 0 for NULL, so 0 survives a round trip.
			if (data.getTimeTaken() == 0L)
			{
				index++;
				ps.setNull(index, Types.BIGINT);
			}
			else
			{
				index++;
				ps.setLong(index, data.getTimeTaken());
			}
			index++;
			ps.setLong(index, data.getJobId());
			index++;
			ps.setShort(index, data.getTaskInfo().getCode());
			index++;
			ps.setString(index, data.getStatus());
			index++;
			ps.setString(index, data.getSourceFileName());
			index++;
			ps.setString(index, data.getSourceFilePath());
			// Same zero-to-NULL rule as the duration, applied here to the source size and below to
			// the destination size.
			if (data.getSourceFileSize() == 0L)
			{
				index++;
				ps.setNull(index, Types.BIGINT);
			}
			else
			{
				index++;
				ps.setLong(index, data.getSourceFileSize());
			}
			// The host is shortened with the 128 and 95 limits and written back into data, so the
			// object reports the same host as the row.
			String shortenedFullyQualifiedDomainName = StringUtilities.shorten(data.getSourceServerHost(), SERVER_HOST_MAX_LENGTH, SERVER_HOST_DOT_INDEX);
			index++;
			ps.setString(index, shortenedFullyQualifiedDomainName);
			data.setSourceServerHost(shortenedFullyQualifiedDomainName);
			index++;
			ps.setString(index, data.getSourceServerUser());
			index++;
			ps.setString(index, data.getSourceResourceName());
			// A missing protocol is stored as NO_PROTOCOL's code rather than NULL and is also set
			// on data, so reading the row back gives NO_PROTOCOL instead of null.
			if (data.getSourceProtocol() != null)
			{
				index++;
				ps.setShort(index, data.getSourceProtocol().getCode());
			}
			else
			{
				index++;
				ps.setShort(index, ProtocolAuditInfo.NO_PROTOCOL.getCode());
				data.setSourceProtocol(ProtocolAuditInfo.NO_PROTOCOL);
			}
			index++;
			ps.setString(index, data.getDestinationFileName());
			index++;
			ps.setString(index, data.getDestinationFilePath());
			if (data.getDestinationFileSize() == 0L)
			{
				index++;
				ps.setNull(index, Types.BIGINT);
			}
			else
			{
				index++;
				ps.setLong(index, data.getDestinationFileSize());
			}
			shortenedFullyQualifiedDomainName = StringUtilities.shorten(data.getDestinationServerHost(), SERVER_HOST_MAX_LENGTH, SERVER_HOST_DOT_INDEX);
			index++;
			ps.setString(index, shortenedFullyQualifiedDomainName);
			data.setDestinationServerHost(shortenedFullyQualifiedDomainName);
			index++;
			ps.setString(index, data.getDestinationServerUser());
			index++;
			ps.setString(index, data.getDestinationResourceName());
			if (data.getDestinationProtocol() != null)
			{
				index++;
				ps.setShort(index, data.getDestinationProtocol().getCode());
			}
			else
			{
				index++;
				ps.setShort(index, ProtocolAuditInfo.NO_PROTOCOL.getCode());
				data.setDestinationProtocol(ProtocolAuditInfo.NO_PROTOCOL);
			}
			index++;
			ps.setString(index, data.getAdminUser());
			index++;
			ps.setInt(index, data.getDomain().getId());
			index++;
			ps.setInt(index, data.getAgentId());
			index++;
			ps.setString(index, data.getAgentName());
			index++;
			ps.setInt(index, data.getAgentGroupId());
			index++;
			ps.setString(index, data.getAgentGroupName());
			// The checksum is generated last, after the id, shortened hosts and default protocols
			// have been set on data, so whatever generateChecksum reads matches the values bound
			// above.
			index++;
			ps.setString(index, data.generateChecksum());
			ps.executeUpdate();
		}
		catch (Throwable ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.close(ps);
		}
	}

	 /**
	  * count(*) without GROUP BY yields one row, and the distinct does not change that single
	  * value. The NoDataFoundException branch is therefore reached only if the driver returns no
	  * row.
	  */
	 protected static int getAuditLogCountByDomain(Connection conn, DomainVO domainVO) throws DAOException
	 {
		 PreparedStatement ps = null;
		 ResultSet rs = null;
	
		 try
		 {
			 ps = conn.prepareStatement("select distinct count(*) from " + TABLE + " where domain_id=?");
			 ps.setInt(1, domainVO.getId());
			 rs = ps.executeQuery();
	
			 if (rs.next())
				 return rs.getInt(1);
	
			 throw new NoDataFoundException("Nothing to Count");
		 }
		 catch (SQLException ex)
		 {
			 throw new DAOException(ex.getMessage(), ex);
		 }
		 finally
		 {
			RDBMSDataSource.closeStatement(ps);
		}
	 }

	/**
	 * Maps the row the cursor is currently on, so the caller must already have called next().
	 * Columns are read by position 1 to 29 and must be selected in COLUMNS order. NULL numeric
	 * columns come back as 0 from getLong, getInt and getShort, and the domain is looked up by id
	 * through DomainWorker.getDomain.
	 */
	protected static JobFileEventVO currentRowToEventVO(ResultSet rs) throws DAOException
	{
		try
		{
			JobFileEventVO fileEvent = new JobFileEventVO();
			int index = 0;
			index++;
			fileEvent.setEventId(rs.getLong(index));
			index++;
			fileEvent.setEventType(JobEventType.parseCode(rs.getShort(index)));
			index++;
			fileEvent.setTransferDirection(rs.getString(index));
			index++;
			fileEvent.setStartTime(rs.getTimestamp(index));
			index++;
			fileEvent.setTimeTaken(rs.getLong(index));
			index++;
			fileEvent.setJobId(rs.getLong(index));
			index++;
			fileEvent.setTaskInfo(TaskAuditInfo.parse(rs.getShort(index)));
			index++;
			fileEvent.setStatus(rs.getString(index));
			index++;
			fileEvent.setSourceFileName(rs.getString(index));
			index++;
			fileEvent.setSourceFilePath(rs.getString(index));
			index++;
			fileEvent.setSourceFileSize(rs.getLong(index));
			index++;
			fileEvent.setSourceServerHost(rs.getString(index));
			index++;
			fileEvent.setSourceServerUser(rs.getString(index));
			index++;
			fileEvent.setSourceResourceName(rs.getString(index));
			index++;
			fileEvent.setSourceProtocol(ProtocolAuditInfo.parse(rs.getShort(index)));
			index++;
			fileEvent.setDestinationFileName(rs.getString(index));
			index++;
			fileEvent.setDestinationFilePath(rs.getString(index));
			index++;
			fileEvent.setDestinationFileSize(rs.getLong(index));
			index++;
			fileEvent.setDestinationServerHost(rs.getString(index));
			index++;
			fileEvent.setDestinationServerUser(rs.getString(index));
			index++;
			fileEvent.setDestinationResourceName(rs.getString(index));
			index++;
			fileEvent.setDestinationProtocol(ProtocolAuditInfo.parse(rs.getShort(index)));
			index++;
			fileEvent.setAdminUser(rs.getString(index));
			index++;
			fileEvent.setDomain(DomainWorker.getDomain(rs.getInt(index)));
			index++;
			fileEvent.setAgentId(rs.getInt(index));
			index++;
			fileEvent.setAgentName(rs.getString(index));
			index++;
			fileEvent.setAgentGroupId(rs.getInt(index));
			index++;
			fileEvent.setAgentGroupName(rs.getString(index));
			index++;
			fileEvent.setChecksum(rs.getString(index));
			return fileEvent;
		}
		catch (SQLException ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Deletes every row whose start_time is at or before the cutoff, inclusive, unlike
	 * getAuditLogsBeforeDate, which selects strictly earlier rows. It returns the number of rows
	 * removed, 0 if none.
	 */
	protected static int purgeFileAudits(Connection conn, Timestamp preTimestamp) throws DAOException
	{
		PreparedStatement ps = null;
		int nbDeleted = 0;
		
		try
		{
			ps = conn.prepareStatement("DELETE FROM " + TABLE + " WHERE start_time <= ?");
			ps.setTimestamp(1, preTimestamp);
			nbDeleted = ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return nbDeleted;
	}

    /**
     * Returns one page of rows still marked NOT_INDEXED, ordered by event_id ascending.
     * RDBMSUtilities builds the paginated SQL from startRowIndex and count, and the single bound
     * parameter is the NOT_INDEXED code. Each row is mapped through currentRowToEventVO, and an
     * empty page yields an empty list.
     */
    protected static List<IndexLogVO> getUnindexedLogs(Connection conn, int startRowIndex, int count) throws DAOException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List results = null;

        try
        {
            String query = "select " + COLUMNS;
            String tables = "from " + TABLE;
            String sqlClause = "where indexed = ?";
            String orderBy = "order by event_id asc";

            ps = conn.prepareStatement(RDBMSUtilities.buildPaginatedQuery(query, tables, sqlClause, orderBy, startRowIndex, count));
            ps.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            rs = ps.executeQuery();
            results = new ArrayList<IndexLogVO>();

            while (rs.next())
            {
                IndexLogVO auditLog = currentRowToEventVO(rs);
                results.add(auditLog);
            }

            return results;
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }

	/**
	 * Leaves the statement and result set open inside the returned context, so the caller can
	 * stream rows ordered by start_time and must close them there. Any failure is stored with
	 * setException instead of thrown, so the caller has to check the context before reading. If
	 * preparing fails, no statement or result set is set on it.
	 */
	protected static ResultSetContext getAuditLogsBeforeDate(Connection conn, Timestamp timestamp)
	{
		ResultSetContext context = new ResultSetContext();

		try
		{
			context.setConnection(conn);
			PreparedStatement ps = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE start_time<? order by start_time");
			context.setStmt(ps);
			ps.setTimestamp(1, timestamp);

			ResultSet rs = ps.executeQuery();
			context.setRs(rs);
		}
		catch (Throwable e)
		{
			context.setException(new DAOException(e));
		}

		return context;
	}
	
    /**
     * Reuses one prepared statement and runs a separate update for each manifest entry, setting
     * indexed to indexStatus's code where event_id equals the entry id. An empty manifest issues
     * no update. A failure partway leaves the earlier entries already updated, unless the caller's
     * transaction rolls them back.
     */
    public static void updateIndexedStatus(Connection conn, List<AuditRecordID> manifest, AuditLogIndexStatus indexStatus) throws DAOException {
        PreparedStatement ps = null;
        String query = "update " + TABLE + " set indexed=? where event_id=?";

        try
        {
            ps = conn.prepareStatement(query);
            for (AuditRecordID key : manifest)
            {
                int index = 0;

                index++;
                ps.setString(index, indexStatus.getCode());
                index++;
                ps.setLong(index, key.getEntryId());
                ps.executeUpdate();
            }
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * There is no WHERE clause, so every row goes back to NOT_INDEXED and will be returned again
     * by getUnindexedLogs and counted by getUnindexedLogCount.
     */
    public static void resetIndexed(Connection conn) throws DAOException {
        PreparedStatement ps = null;
        String query = "update " + TABLE + " set indexed=?";

        try
        {
            ps = conn.prepareStatement(query);
            ps.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            ps.executeUpdate();
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }

	/**
	 * Returns the single row with this event id. When none exists, NoDataFoundException is
	 * rethrown unchanged rather than wrapped, while SQL errors become DAOException.
	 */
	protected static JobFileEventVO getDetails(Connection conn, long eventId) throws DAOException
	{
		JobFileEventVO eventVO = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			ps = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE event_id = ?");
			ps.setLong(1, eventId);

			rs = ps.executeQuery();

			if (rs.next())
				eventVO = currentRowToEventVO(rs);
			else
				throw new NoDataFoundException();

			return eventVO;
		}
		catch (NoDataFoundException e)
		{
			throw e;
		}
		catch (SQLException ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Counts rows in the half-open interval from start inclusive to end exclusive, so consecutive
	 * calls over [t0,t1) and [t1,t2) never count a row twice. It returns 0 if the query yields no
	 * row.
	 */
	protected static int getJobFileCount(Connection connection, Timestamp from, Timestamp to) throws DAOException
	{
		PreparedStatement ps = null;

		try
		{
			ps = connection.prepareStatement("select count(*) from " + TABLE + " where start_time >= ? and start_time < ?");
			ps.setTimestamp(1, from);
			ps.setTimestamp(2, to);

			int records = 0;
			ResultSet rs = ps.executeQuery();

			if (rs.next())
				records = rs.getInt(1);

			return records;
		}
		catch (SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * The filter clause comes first and the domain clause second, and parameters are bound in that
	 * same order: setFilterParameters returns the last index used, and addDomainParameters
	 * continues from it. Because everything is caught as Throwable, the NoDataFoundException below
	 * reaches the caller wrapped in a DAOException.
	 */
	protected static int searchCount(Connection connection, List<BaseFilter> filters, List<DomainVO> domainViews) throws DAOException
	{
		PreparedStatement ps = null;

		try
		{
			String query = "select count(*) from " + TABLE + RDBMSUtilities.getFiltersClause(connection, false, filters);
			ps = connection.prepareStatement(query + RDBMSUtilities.getDomainWhereClause(domainViews, query, true));
			int index = 0;
			index = RDBMSUtilities.setFilterParameters(index, ps, filters);
			RDBMSUtilities.addDomainParameters(index, ps, domainViews);
			ResultSet rs = ps.executeQuery();

			if (rs.next())
				return rs.getInt(1);

			throw new NoDataFoundException("Nothing to count.");
		}
		catch (Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	protected static List<JobFileEventVO> search(Connection connection, List<BaseFilter> filters, List<DomainVO> domainViews, int start, int limit, String orderBy, SortOrder direction) throws DAOException
	{
		// When the property is set, the whole filtered result is read and paging happens in Java.
		// Otherwise the database returns only the requested page.
		if (SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue())
		{
			return getNonPaginatedJobLogs(connection, filters, domainViews, start, limit, orderBy, direction);
		}

		return getPaginatedJobLogs(connection, filters, domainViews, start, limit, orderBy, direction);
	}

	// The sort column is concatenated into the SQL, so only plain (optionally qualified) identifiers are accepted
	private static void checkOrderByColumn(String orderBy)
	{
		// Example: "start_time" and "l.start_time" pass, while "start_time desc" fails on the
		// space, and null is rejected before matching.
		if (orderBy == null || !orderBy.matches("[A-Za-z0-9_.]+"))
		{
			throw new IllegalArgumentException("Invalid sort column: " + orderBy);
		}
	}

	/**
	 * Runs the filtered, ordered query without a row limit and pages on the client side. With
	 * start 20 and limit 10, the first 20 rows are skipped, rows 21 to 30 are mapped, and the loop
	 * breaks. Because the limit test runs after a row is added, a limit of 0 or less still returns
	 * one row when one exists past start.
	 */
	private static List<JobFileEventVO> getNonPaginatedJobLogs(Connection connection, List<BaseFilter> filters, List<DomainVO> domainViews, int start, int limit, String orderBy, SortOrder direction) throws DAOException
	{
		PreparedStatement ps = null;
		List<JobFileEventVO> fileEvents = new ArrayList<JobFileEventVO>(100);

		try
		{
			checkOrderByColumn(orderBy);
			String columns = "select " + COLUMNS + " from " + TABLE;
			String query = columns + RDBMSUtilities.getFiltersClause(connection, false, filters);
			ps = connection.prepareStatement(query + RDBMSUtilities.getDomainWhereClause(domainViews, query, true) + "order by " + orderBy + " " + direction.getCode());

			int index = 0;
			index = RDBMSUtilities.setFilterParameters(index, ps, filters);
			RDBMSUtilities.addDomainParameters(index, ps, domainViews);

			ResultSet rs = ps.executeQuery();
			int nbRowsToSkip = 0;
			int rowsFetched = 0;

			while (rs.next())
			{
				if (nbRowsToSkip < start)
				{
					nbRowsToSkip++;
					continue;
				}

				JobFileEventVO fileEvent = currentRowToEventVO(rs);
				fileEvents.add(fileEvent);

				rowsFetched++;
				if (rowsFetched >= limit)
				{
					break;
				}
			}
		}
		catch (DAOException ex)
		{
			// A DAOException from the row mapper is rethrown as is, so it is not wrapped twice by
			// the Throwable handler below.
			throw ex;
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return fileEvents;
	}

	/**
	 * Passes start and limit to RDBMSUtilities.buildPaginatedQuery, so only the page comes back.
	 * Filter parameters are bound from index 0, and domain parameters follow from the index
	 * returned, matching the order in which the two clauses are joined in the WHERE text.
	 */
	private static List<JobFileEventVO> getPaginatedJobLogs(Connection connection, List<BaseFilter> filters, List<DomainVO> domainViews, int start, int limit, String orderBy, SortOrder direction) throws DAOException
	{
		PreparedStatement ps = null;
		List<JobFileEventVO> fileEvents = new ArrayList<JobFileEventVO>(100);

		try
		{
			checkOrderByColumn(orderBy);
			String columns = "select " + COLUMNS;
			String tables = " from " + TABLE;
			String where = RDBMSUtilities.getFiltersClause(connection, false, filters);
			String orderByClause = "order by " + orderBy + " " + direction.getCode();
			String domainWhere = RDBMSUtilities.getDomainWhereClause(domainViews, where, true);

			ps = connection.prepareStatement(RDBMSUtilities.buildPaginatedQuery(columns, tables, where + domainWhere, orderByClause, start, limit));

			int i = RDBMSUtilities.setFilterParameters(0, ps, filters);
			RDBMSUtilities.addDomainParameters(i, ps, domainViews);

			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				JobFileEventVO row = currentRowToEventVO(rs);
				fileEvents.add(row);
			}
		}
		catch (DAOException dao)
		{
			throw dao;
		}
		catch (Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return fileEvents;
	}

    /**
     * Unlike searchCount, this returns 0 instead of throwing when the count query produces no row.
     */
    protected static int getUnindexedLogCount(Connection conn) throws DAOException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            ps = conn.prepareStatement("select count(*) from " + TABLE + " where indexed=?");
            ps.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            rs = ps.executeQuery();

            if (rs.next())
            {
                return rs.getInt(1);
            }

            return 0;
        }
        catch (SQLException ex)
        {
            throw new DAOException(ex.getMessage(), ex);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
}
