/*
 * Reads and updates rows of the trigger log table through static methods that each take a
 * caller-supplied JDBC Connection and close the statement they prepare in a finally block. The
 * search and count methods build their WHERE text from filters and domains with RDBMSUtilities,
 * then bind parameters in the same order as the placeholders: filter values, then domain values,
 * then the optional trigger id. Every row read is turned into a TriggerLogVO by
 * currentRowToTriggerLogVO, which reads columns by position, so each select feeding it lists
 * COLUMNS. The indexing methods select, count and flag rows through the indexed column. SQL
 * failures reach callers as DAOException.
 */
package com.evtenia.ga.data.db.triggers;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerLogVO;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages persistence for trigger log entries. 
 */
public class TriggerLogDAOImpl
{	

	private static final String TABLE_NAME = "dpa_trigger_log";
	/**
	 * The order here must match the positional reads in currentRowToTriggerLogVO; reordering or
	 * inserting a column means changing that method as well.
	 */
	private static final String COLUMNS = "trg_event_id, trg_id, service, trg_name, " +
			"status, start_time, end_time, event_type_id, " +
			"time_taken, domain_id, checksum";

	/**
	 * Returns, per trigger event id, how many log rows carry it. Ids with no rows are absent from
	 * the map, not mapped to zero. An empty array returns an empty map without a query.
	 */
	protected static Map<Long,Integer> getTriggerAssociations(final Connection connection, final long[] triggerEventIds)
			throws DAOException
	{	
		PreparedStatement pstatement = null;
		final Map<Long,Integer> jobAssociations = new HashMap<Long,Integer>(triggerEventIds.length);
		// Returning early also keeps the query from ending in "in ()", which is not valid SQL.
		if(triggerEventIds.length == 0)
			return jobAssociations;
		try
		{
			String query = "select count(trg_id),trg_event_id from " + TABLE_NAME + " where trg_event_id in (";
		
			// One placeholder per id, comma-separated; for three ids the clause becomes "in
			// (?,?,?)".
			for(int i = 0; i < triggerEventIds.length; i++)
			{
				if(i != 0)		
				{
					query += ",";
				}
				query += "?";
			}
			
			// Grouping by event id yields one row per id that has log rows, with its row count.
			pstatement = connection.prepareStatement(query + ") group by trg_event_id");
			int pindex = 0;
			for(final long triggerEventId: triggerEventIds)
			{
				// Pre-increment because JDBC parameter indexes start at 1, so the first id binds
				// to index 1.
				pstatement.setLong(++pindex, triggerEventId);
			}
		
			final ResultSet rs = pstatement.executeQuery();
			while(rs.next())
			{
				// Column 1 is the count and column 2 the event id, as ordered in the select.
				final int associations = rs.getInt(1);
				final long theId = rs.getLong(2);
				jobAssociations.put(theId, associations);
			}

			return jobAssociations;
		}
		catch (Throwable e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstatement);
		}
	}

	/**
	 * Returns count of trigger log entries that could be found by the searchCriteria and user domain restrictions.
	 */
	protected static int searchCount(final Connection connection, final List<BaseFilter> filters,
			final List<DomainVO> domains, int triggerID) throws DAOException
	{
		PreparedStatement pstatement = null;
		try
		{
			String query = "select count(*) from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(connection, false, filters);
			// The domain clause builder is given the query built so far, so it must run after the
			// filter clause has been appended.
			query += RDBMSUtilities.getDomainWhereClause(domains, query, true);
			// A trigger id of zero or less means no restriction on trg_id.
			if(triggerID > 0)
			{
				query += " and trg_id = ?";
			}
			pstatement = connection.prepareStatement(query);
			// Each helper returns the last parameter index it used, so the next bind continues
			// after it; binding order must follow placeholder order in the query text.
			int pcount = RDBMSUtilities.setFilterParameters(0, pstatement, filters);
			pcount = RDBMSUtilities.addDomainParameters(pcount, pstatement, domains);
			if(triggerID > 0)
			{
				pcount++;
				pstatement.setInt(pcount, triggerID);
			}
			final ResultSet rs = pstatement.executeQuery();
			if(rs.next())
			{
				return rs.getInt(1);
			}
			else
			{
				// Thrown inside the try, so the catch below wraps it and callers receive a
				// DAOException, not a NoDataFoundException.
				throw new NoDataFoundException("Nothing to count.");
			}
		}
		catch (Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstatement);
		}
	}
	
	/**
	 * Searches for trigger log records satisfying filters and corresponding to domains where 
	 * the returned entries will be limited to those starting at the offset and of length 'limit'.
	 * 
	 * The results will be sorted based on the sortField param specified and order 'asc' or 'desc'
	 * depending on the value of the 'order' param
	 */
	protected static List<TriggerLogVO> search(final Connection connection, final List<BaseFilter> filters,
			final List<DomainVO> domains, int offset, int limit, final String sortField, 
			final SortOrder order, int triggerId) throws DAOException
	{
		// Both branches take the same arguments and return the same page of records; the property
		// only decides whether paging happens in Java or in the database.
		if (SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue())
		{
			return getNonPaginatedJobLogs(connection, filters, domains, offset, limit, sortField, order, triggerId);
		}
		else
		{
			return getPaginatedJobLogs(connection, filters, domains, offset, limit, sortField, order, triggerId);
		}
	}

	/**
	 * Runs the full query and skips rows up to the offset, then collects at most 'limit' records.
	 */
	private static List<TriggerLogVO> getNonPaginatedJobLogs(final Connection connection, final List<BaseFilter> filters,
			final List<DomainVO> domains, int offset, int limit, final String sortField, 
			SortOrder order, int triggerId) throws DAOException
	{
		PreparedStatement pstatement = null;
		final List<TriggerLogVO> rtn = new ArrayList<TriggerLogVO>(100);
		try
		{
			String query = "select " + COLUMNS + " from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(connection, false, filters);
			query += RDBMSUtilities.getDomainWhereClause(domains, query, true);
			if(triggerId > 0)
			{
				query += "and trg_id = ? ";
			}
			pstatement = connection.prepareStatement(query + "order by " + sortField + " " + order.getCode());
			int pcount = RDBMSUtilities.setFilterParameters(0, pstatement, filters);
			pcount = RDBMSUtilities.addDomainParameters(pcount, pstatement, domains);
			if(triggerId > 0)
			{
				pcount++;
				pstatement.setInt(pcount, triggerId);
			}
			final ResultSet rs = pstatement.executeQuery();
			
			int nbRecordsFound = 0;
			int offsetCounter = 0;
			// Rows before the offset are read and dropped; with offset 20 and limit 10, rows 1 to
			// 20 are skipped, rows 21 to 30 are returned and the loop breaks after the tenth add.
			while (rs.next())
			{
				// Go to offset
				if (offsetCounter < offset)
				{
					offsetCounter++;
					
				}
				else
				{
					rtn.add(currentRowToTriggerLogVO(rs));
					nbRecordsFound++;
					
					// Stop once 'limit' records were collected
					if (nbRecordsFound >= limit)
					{
						break;
					}
				}
			}
		}
		catch (final DAOException e)
		{
			throw e;
		}
		catch (final Throwable e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstatement);
		}
		return rtn;
	}
	
	/**
	 * Lets the database return only the requested page of records.
	 */
	private static List<TriggerLogVO> getPaginatedJobLogs(final Connection connection, final List<BaseFilter> filters,
				final List<DomainVO> domains, int offset, int limit, final String sortField, 
				SortOrder order, int triggerId) throws DAOException
	{
		PreparedStatement pstatement = null;
		final List<TriggerLogVO> rtn = new ArrayList<TriggerLogVO>(100);
		try
		{
			String select = "select " + COLUMNS;
			String from = " from " + TABLE_NAME;
			String where = RDBMSUtilities.getFiltersClause(connection, false, filters);
			where += RDBMSUtilities.getDomainWhereClause(domains, where, true);
			if(triggerId > 0)
			{
				where += "and trg_id = ? ";
			}
			// Select, from, where and order parts are passed separately so the builder can wrap
			// them with offset and limit; the database then returns only that page.
			String query = RDBMSUtilities.buildPaginatedQuery(select, from, where, "order by " + sortField + " " + order.getCode(), offset, limit);
			pstatement = connection.prepareStatement(query);
			// Parameters bind in the same order as in the non-paginated path: filters, domains,
			// then trigger id.
			int pcount = RDBMSUtilities.setFilterParameters(0, pstatement, filters);
			pcount = RDBMSUtilities.addDomainParameters(pcount, pstatement, domains);
			if(triggerId > 0)
			{
				pcount++;
				pstatement.setInt(pcount, triggerId);
			}

			final ResultSet rs = pstatement.executeQuery();
			while (rs.next())
			{
				TriggerLogVO vo = currentRowToTriggerLogVO(rs);
				rtn.add(vo);
			}
		}
		catch (final DAOException e)
		{
			throw e;
		}
		catch (final Throwable e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstatement);
		}

		return rtn;
	}
	
	/**
	 * Counts rows whose start_time lies in the half-open range from start inclusive to end
	 * exclusive, so adjacent ranges sharing a boundary do not count a row twice; returns 0 when no
	 * row comes back.
	 */
	protected static int getTriggerLogCount(Connection con,java.sql.Timestamp start,java.sql.Timestamp end) throws DAOException
	{
	    String sql = "select count(*) from " + TABLE_NAME + " where start_time >= ? and start_time < ?";
		PreparedStatement pstmt = null;
		try
		{
	    	pstmt = con.prepareStatement(sql);
	    	pstmt.setTimestamp(1,start);
	    	pstmt.setTimestamp(2,end);
		    ResultSet rs = pstmt.executeQuery();
			int count = 0;
		    if(rs.next())
		    	count = rs.getInt(1);
		    return count;
	    }
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);			
		}
	    finally
		{
			RDBMSDataSource.closeStatement(pstmt);						
		}		
	}	
	
	/**
	 * Reads the current row positionally in COLUMNS order, so the caller must have selected
	 * exactly those columns first; the status is the first character of the stored string and the
	 * domain is looked up from its id through DomainWorker.
	 */
	protected static TriggerLogVO currentRowToTriggerLogVO(final ResultSet rs) throws DAOException
	{
		try
		{
			final TriggerLogVO vo = new TriggerLogVO();
			int count = 0;
			vo.setEventId(rs.getLong(++count));
			vo.setTriggerId(rs.getInt(++count));
			vo.setService(rs.getShort(++count));
			vo.setTriggerName(rs.getString(++count));
			vo.setStatus(rs.getString(++count).charAt(0));
			vo.setStartTime(rs.getTimestamp(++count));
			vo.setEndTime(rs.getTimestamp(++count));
			vo.setEventTypeId(rs.getInt(++count));
			vo.setTimeTaken(rs.getLong(++count));
			final DomainVO domain = DomainWorker.getDomain(rs.getInt(++count));
			vo.setDomain(domain);
			vo.setChecksum(rs.getString(++count));
			return vo;
		}
		catch (final SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns up to count rows from position from whose indexed flag is NOT_INDEXED and whose
	 * status is not 'A', ordered by event id so successive pages follow a fixed order;
	 * TriggerLogVO values go into the IndexLogVO list, so TriggerLogVO is an IndexLogVO.
	 */
	public static List<IndexLogVO> getUnindexedLogs(Connection con,int from,int count) throws DAOException
	{
		PreparedStatement ps = null;
		try
		{
			final String select = "select " + COLUMNS;
			final String fromClause = "from " + TABLE_NAME;
			final String where = "where status <> 'A' and indexed=?";
			final String query = RDBMSUtilities.buildPaginatedQuery(select, fromClause, where, "order by trg_event_id asc", from, count);
			ps = con.prepareStatement(query);
			ps.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());
			ResultSet rs = ps.executeQuery();
			List<IndexLogVO> rtn = new ArrayList<IndexLogVO>();
			while(rs.next())
			{
				rtn.add(currentRowToTriggerLogVO(rs));
			}
			return rtn;
		}
		catch (Throwable th)
		{
			throw new DAOException(th);			
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}		
	}
	
	/**
	 * Propagates a new index status for the provided AuditRecordID instances. 
	 */
	protected static void updateIndexedStatus(final Connection connection, final List<AuditRecordID> entryIds,
			final AuditLogIndexStatus status) throws DAOException
	{
		PreparedStatement pstatement = null;
		final String stmt = "update " + TABLE_NAME + " set indexed=? where trg_event_id=?";
		
		try 
		{
			pstatement = connection.prepareStatement(stmt);
			
			// One prepared statement is reused for every id with one executeUpdate each; an empty
			// list runs no update, and an id with no matching row changes nothing.
			for (AuditRecordID entryId : entryIds)
			{
				// Reset per entry so both parameters are rebound at indexes 1 and 2 each time.
				int pcount = 0;
				pstatement.setString(++pcount, status.getCode());
				pstatement.setLong(++pcount, entryId.getEntryId());
				pstatement.executeUpdate();
			}			
		}
		catch(Throwable th)
		{
			throw new DAOException(th);
		}
		finally 
		{
			RDBMSDataSource.closeStatement(pstatement);
		}		
	}
	
	/**
	 * Counts every row flagged NOT_INDEXED; unlike getUnindexedLogs it does not exclude rows with
	 * status 'A'. Returns 0 when no row comes back.
	 */
	protected static int getUnindexedLogCount(Connection con) throws DAOException
	{
	    String sql = "select count(*) from " + TABLE_NAME + " where indexed=?";
		PreparedStatement pstmt = null;
		int rtn = 0;
		
		try
		{
	    	pstmt = con.prepareStatement(sql);
	    	pstmt.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());
		    ResultSet rs = pstmt.executeQuery();
		    if(rs.next()) 
		    {
		    	rtn = rs.getInt(1);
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
	    
	    return rtn;
	}	
}
