/*
 * Reads and updates rows of one audit table. Count and list queries build a WHERE clause from the
 * filters followed by the domain clause, then bind parameters in that same order. List queries
 * either let the database return the requested window or, when a system property bypasses
 * pagination, read the full ordered result and skip rows in Java. Each row is mapped by column
 * position onto a GFTPAuditLogVO, so SELECT_COLUMNS and the mapper must change together. The
 * indexing support counts and pages rows marked not indexed and sets the indexed code for each
 * event id; every method closes its statement in finally and rethrows failures as DAOException.
 */
package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GFTPAuditLogVO;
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

public class GFTPAuditLogDAOImpl
{
	private static final String TABLE_NAME = "dpa_gftp_audit_log";
	/**
	 * This list is both the positional contract read by currentRowToLogVO and the set of names
	 * getOrderByColumn accepts for sorting.
	 */
	private static final String SELECT_COLUMNS = "event_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path, domain_id, checksum";
	
	protected static int getAuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> domains)throws DAOException
    {
    	PreparedStatement ps = null;
    	int count=0;
    	
		try
		{
			StringBuffer strBuf = new StringBuffer("select count(*) from ").
						  append(TABLE_NAME).
						  append(RDBMSUtilities.getFiltersClause(conn, false, filters));
			String sql = strBuf.toString();
			
			sql += RDBMSUtilities.getDomainWhereClause(domains, sql, true);
			
			ps = conn.prepareStatement(sql);
			
			// setFilterParameters returns the last index it bound, so the domain parameters
			// continue after the filter placeholders, matching the order of the clauses in the
			// SQL.
			int i=0;
			i = RDBMSUtilities.setFilterParameters(i, ps, filters);
			
			RDBMSUtilities.addDomainParameters(i, ps, domains);
						
			ResultSet rs = ps.executeQuery();
			
			// A query that returns no row leaves the count at 0.
			if(rs.next())
				count = rs.getInt(1);
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(),t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(count);
    }
    
	protected static List<AuditLogVO> getAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order)throws DAOException
    {
		// The property chooses between database-side windowing and reading the whole sorted result
		// then skipping rows in Java; both paths receive the same arguments.
		if(SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue())
			return(getNonPaginatedAuditLogs(conn,filters,domains,start,pageSize,orderBy,order));
		else
			return(getPaginatedAuditLogs(conn,filters,domains,start,pageSize,orderBy,order));
    }
    
    private static List<AuditLogVO> getNonPaginatedAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order)throws DAOException
    {    	
    	PreparedStatement ps = null;
    	List<AuditLogVO> list = new ArrayList<AuditLogVO>(100);
    	
		try
		{
			StringBuffer strBuf = new StringBuffer("select ").
						  append(SELECT_COLUMNS).
						  append(" from ").
						  append(TABLE_NAME).
						  append(RDBMSUtilities.getFiltersClause(conn, false, filters));
			String sql = strBuf.toString();
			
			sql += RDBMSUtilities.getDomainWhereClause(domains, sql, true);
			
			// getOrderByColumn maps the caller's text onto a known column name, so only listed
			// names reach this concatenated SQL; the direction comes from order.getCode().
			sql += "order by " + getOrderByColumn(orderBy) + " " + order.getCode();
			
			ps = conn.prepareStatement(sql);
			
			int i=0;
			i = RDBMSUtilities.setFilterParameters(i, ps, filters);
			
			RDBMSUtilities.addDomainParameters(i, ps, domains);
						
			ResultSet rs = ps.executeQuery();
			
			int count = 0,records=0;
			
			while(true)
    		{
    			if(!rs.next())
    				break;

    			// The first start rows are read and discarded, and then rows are kept until
    			// pageSize have been added. For example, start=20 and pageSize=10 skip rows 1 to
    			// 20 and return rows 21 to 30, stopping without reading further.
    			if(records < start)
    			{
    				records++;
    				continue;
    			}
    			
    			list.add(currentRowToLogVO(rs));
    			if(++count >= pageSize)
    				break;
    		}
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(),t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(list);
    }

	private static List<AuditLogVO> getPaginatedAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order)throws DAOException
	{    	
		PreparedStatement ps = null;
		List<AuditLogVO> list = new ArrayList<AuditLogVO>(100);
		
		try
		{
			String columns = "select " + SELECT_COLUMNS;
			String from = "from " + TABLE_NAME;
			
			//
			//	Build the where...
			//	
			String where = RDBMSUtilities.getFiltersClause(conn, false, filters);
			//
			//	Now the domain information...
			//
			where += RDBMSUtilities.getDomainWhereClause(domains, where, true);
			//
			//	Finally, the orderby...
			//
			String orderby = "order by " + getOrderByColumn(orderBy) + " " + order.getCode();
			
			// The row window is built into the SQL from start and pageSize, so every row returned
			// is kept without counting or skipping.
			String sql = RDBMSUtilities.buildPaginatedQuery(columns, from, where, orderby, start, pageSize);
			
			ps = conn.prepareStatement(sql);
			
			int i=0;
			i = RDBMSUtilities.setFilterParameters(i, ps, filters);
			
			RDBMSUtilities.addDomainParameters(i, ps, domains);
						
			ResultSet rs = ps.executeQuery();
			
			
			while(rs.next())
			{
				list.add(currentRowToLogVO(rs));
			}
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(),t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(list);
	}
	
    /**
     * Matches the trimmed input against the column names ignoring case and returns the listed
     * spelling. For example, " Start_Time " becomes start_time, while null or an unknown name
     * falls back to event_id.
     */
    private static String getOrderByColumn(String orderBy)
    {
    	if(orderBy != null)
    	{
    		String column = orderBy.trim();
    		for(String name : SELECT_COLUMNS.split(","))
    		{
    			if(name.trim().equalsIgnoreCase(column))
    				return(name.trim());
    		}
    	}
    	return("event_id");
    }
    
    /**
     * Columns are read with an index pre-incremented from 1, so each setter here must stay in the
     * same position as its column in SELECT_COLUMNS.
     */
    private static GFTPAuditLogVO currentRowToLogVO(ResultSet rs)throws DAOException
    {
    	try
    	{
    		int i=0;
    		
    		GFTPAuditLogVO vo = new GFTPAuditLogVO();
    		
    		vo.setEventId(rs.getLong(++i));
    		vo.setSystemName(rs.getString(++i));
    		vo.setStartTime(rs.getTimestamp(++i));
    		vo.setEndTime(rs.getTimestamp(++i));
    		// Only the first character of severity is kept; a null value would raise
    		// NullPointerException rather than SQLException.
    		vo.setSeverity(rs.getString(++i).charAt(0));
    		vo.setLocalIPAddress(rs.getString(++i));
    		vo.setLocalPort(rs.getInt(++i));
    		vo.setRemoteIPAddress(rs.getString(++i));
    		vo.setRemotePort(rs.getInt(++i));
    		// session_id is stored as the VO's tracking id.
    		vo.setTrackingId(rs.getString(++i));
    		vo.setUser(rs.getString(++i));
    		vo.setCommand(rs.getInt(++i));
    		vo.setEventType(rs.getInt(++i));
    		vo.setTimeTaken(rs.getLong(++i));
    		vo.setFilePath(rs.getString(++i));
    		vo.setFileSize(rs.getLong(++i));
    		vo.setRemarks(rs.getString(++i));
    		vo.setUserID(rs.getInt(++i));
    		vo.setVirtualPath(rs.getString(++i));
    		// The stored domain_id is resolved to a domain object through DomainWorker rather than
    		// kept as a number.
    		vo.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
    		vo.setChecksum(rs.getString(++i));
    		return(vo);
    	}
    	catch(SQLException sqe)
    	{
    		throw new DAOException(sqe.getMessage(),sqe);
    	}
    }
        
    protected static int getUnindexedLogCount(Connection conn)throws DAOException
    {
    	int count=0;
    	
    	PreparedStatement ps = null;
		
		try
		{
			// Only rows whose indexed column equals the NOT_INDEXED code are counted.
			ps = conn.prepareStatement("select count(*) from " + TABLE_NAME + " where indexed=?");
			ps.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				count = rs.getInt(1);
			}
		}
		catch(SQLException sqe)
		{
			throw new DAOException(sqe.getMessage(),sqe);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}		
		
		return(count);
    }
    
    /**
     * step is the row offset passed to the paginated query builder. Ascending event_id gives
     * offset paging a fixed order.
     */
    protected static List<IndexLogVO> getUnindexedLogs(Connection conn,int step,int pageSize)throws DAOException
    {
    	PreparedStatement ps = null;
    	
    	try
    	{    	
	    	String columns = "select " + SELECT_COLUMNS;
	    	String from = "from " + TABLE_NAME;
	    	String where = "where indexed = ?";
	    	String orderBy = "order by event_id asc";
	    	
	    	String sql = RDBMSUtilities.buildPaginatedQuery(columns, from, where, orderBy, step, pageSize);
	    		    		
	    	ps = conn.prepareStatement(sql);
			
			int i=0;
			
			ps.setString(++i, AuditLogIndexStatus.NOT_INDEXED.getCode());
			
			ResultSet rs = ps.executeQuery();
			
			List<IndexLogVO> list = new ArrayList<IndexLogVO>();
			
			while(rs.next())
			{
				// The mapped GFTPAuditLogVO goes into a list of IndexLogVO, so that type must be
				// assignable to IndexLogVO.
				list.add(currentRowToLogVO(rs));
			}
			
			return(list);
    	}
    	catch(Throwable t)
    	{
    		throw new DAOException(t);
    	}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}		
    }
    
    /**
     * Reuses one prepared statement and runs one update per record id. An empty list prepares the
     * statement but executes nothing. When a later update fails, the earlier ones have already
     * been sent, and whether they persist depends on the connection's commit mode.
     */
    protected static void updateIndexedStatus(Connection conn,List<AuditRecordID> list,AuditLogIndexStatus status)throws DAOException
    {
    	PreparedStatement ps = null;
		String sql = "update " +
				TABLE_NAME +
				" set indexed=? where event_id=?";
    	try
    	{    		
    		ps = conn.prepareStatement(sql);
    		for(AuditRecordID id : list)
    		{
    			int i = 0;
    			ps.setString(++i, status.getCode());
    			// The record's entry id is matched against the event_id column.
    			ps.setLong(++i, id.getEntryId());
    			
    			ps.executeUpdate();
    		}
    	}
    	catch(Throwable t)
    	{
    		throw new DAOException(t);
    	}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}		
    }
}
