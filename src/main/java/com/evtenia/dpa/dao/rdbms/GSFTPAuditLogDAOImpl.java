/*
 * Stores, reads, pages through and purges secure FTP audit records in the dpa_gsftp_audit_log
 * table through one lazily created shared instance. Writes go through insert, which trims
 * oversized text fields and writes the trimmed values back into the value object before computing
 * its checksum. Bulk readers return a ResultSetContext that holds an open connection, statement
 * and rows, which the caller walks (for example with currentRowToJobVO) and must release. Methods
 * that take a Connection leave it open so the caller controls its lifetime, while the others get
 * and close their own.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GSFTPAuditLogDAO;
import com.evtenia.dpa.dao.GSFTPAuditLogVO;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class GSFTPAuditLogDAOImpl implements GSFTPAuditLogDAO
{
    /**
     * Single shared DAO, created on the first getInstance call and kept for the life of the class.
     */
    private static GSFTPAuditLogDAOImpl instance = null;

    private GSFTPAuditLogDAOImpl()
    {
    }
    
    /**
     * Returns the shared instance, creating it on first use; the method is synchronized, so
     * concurrent first calls cannot build two instances.
     */
    public static synchronized GSFTPAuditLogDAO getInstance()
    {
        if (instance == null)
        { 
            synchronized(GSFTPAuditLogDAOImpl.class)
            {
                if (instance == null)
                {
                    instance = new GSFTPAuditLogDAOImpl();
                }
            }
        }
        return instance;
    }
    
    /**
     * Opens a cursor over every record whose start_time is before date, ordered oldest first, and
     * hands it back without closing anything.
     */
    @Override
    public ResultSetContext getAuditLogsBeforeDate(Timestamp date)
    {
        ResultSetContext ctx=new ResultSetContext();
        String sql="select event_id, domain_id, system_name, start_time, end_time, " +
        		"severity, local_ip, local_port, remote_ip, remote_port, session_id, " +
        		"user_name, command, event_type, time_taken, file_path, file_size, remarks, " +
        		"user_id, virtual_path from dpa_gsftp_audit_log where start_time<? order by start_time";
        try
		{
			Connection conn=RDBMSDataSource.getConnection();
			// The connection and statement are stored in the context as soon as they exist, so if
			// a later step fails the caller can still release them through the context.
			ctx.setConnection(conn);
			PreparedStatement stmt=conn.prepareStatement(sql);
			ctx.setStmt(stmt);
			int idx=0;
			stmt.setTimestamp(++idx, date);			
			ctx.setRs(stmt.executeQuery());
		}
		catch (DAOException e)
		{
			// Failures are stored in the context rather than thrown, so callers must check the
			// context for an exception before reading rows.
			ctx.setException(e);
		}
		catch (Throwable e)
		{
			ctx.setException(new DAOException(e.getMessage(), e));
		}
		return ctx;
    }

    /**
     * Inserts one audit record with 21 bound values, in the same order as the column list, after
     * trimming and normalising several string fields.
     */
    @Override
    public long insert(GSFTPAuditLogVO auditLog)
    	throws DAOException
    {
		Connection con=null;
		PreparedStatement stmt=null;
		String sql="insert into dpa_gsftp_audit_log(event_id, start_time, end_time, " +
			"severity, local_ip, local_port, remote_ip, remote_port, session_id, " +
			"user_name, command, event_type, time_taken, file_path, file_size, remarks, " +
			"system_name, user_id, virtual_path, domain_id, checksum) "+			
			"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		long generatedKey=0;
		try
		{			
			con=RDBMSDataSource.getConnection();
			stmt=con.prepareStatement(sql);
			int idx=0;
			stmt.setLong(++idx, auditLog.getEventId());	
			stmt.setTimestamp(++idx, auditLog.getStartTime());
			stmt.setTimestamp(++idx, auditLog.getEndTime());
			// Severity is a char and is stored as a one-character string; currentRowToJobVO turns
			// it back into a char by taking the first character.
			stmt.setString(++idx, String.valueOf(auditLog.getSeverity()));
			stmt.setString(++idx, auditLog.getLocalIPAddress());
			stmt.setInt(++idx, auditLog.getLocalPort());
			stmt.setString(++idx, auditLog.getRemoteIPAddress());
			stmt.setInt(++idx, auditLog.getRemotePort());
			stmt.setString(++idx, auditLog.getTrackingId());
			String user=auditLog.getUser();
			// User names over 64 characters keep only their first 64, e.g. a 70-character name
			// loses its last 6, and the trimmed name is also set back on the value object.
			if (user!=null && user.length()>64)
			{
				user=user.substring(0, 64);
				auditLog.setUser(user);
			}
			stmt.setString(++idx, user);
			stmt.setInt(++idx, auditLog.getCommand());
			stmt.setInt(++idx, auditLog.getEventType());
			stmt.setLong(++idx, auditLog.getTimeTaken());
			// The file path is passed through StringUtilities.shorten with 256 and 128, and the
			// same result is bound and written back to the value object, so both hold identical
			// text.
			String filePath=StringUtilities.shorten(auditLog.getFilePath(), 256, 128);			
			stmt.setString(++idx, filePath);
			auditLog.setFilePath(filePath);
			stmt.setLong(++idx, auditLog.getFileSize());
			// Null characters are removed first and the result is then chopped to 256 characters,
			// so the length limit applies to the scrubbed text.
			String remarks=StringUtilities.chop(RDBMSUtilities.scrubNullChars(auditLog.getRemarks()), 256);			
			stmt.setString(++idx, remarks);
			auditLog.setRemarks(remarks);
			stmt.setString(++idx, auditLog.getSystemName());
			stmt.setInt(++idx, auditLog.getUserID());
			String vp=StringUtilities.shorten(auditLog.getVirtualPath(), 256, 128);
			stmt.setString(++idx, vp);
			auditLog.setVirtualPath(vp);
            stmt.setInt(++idx, auditLog.getDomain().getId());
            // The checksum is generated last, after user, file path, remarks and virtual path have
            // been replaced by their trimmed forms, so it covers the values actually stored.
            stmt.setString(++idx, auditLog.generateChecksum());
			stmt.executeUpdate();			
		}
		catch (SQLException e)
		{			
			// Errors that RDBMSDataSource classifies as integrity violations become
			// DataIntegrityException so callers can tell them apart; any other SQL error becomes
			// DAOException.
			if(RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
        finally
        {
        	RDBMSDataSource.close(con, stmt);
        }
		return generatedKey;
    }
    
    /**
     * Deletes every record with start_time before date and returns the number of rows the database
     * reports as deleted; any failure is wrapped in DAOException.
     */
    @Override
    public int purge(Timestamp date) throws DAOException
    {
        Connection con=null;
        PreparedStatement stmt=null;
		String sql="delete from dpa_gsftp_audit_log where start_time<?";
        try
        {        	
        	con=RDBMSDataSource.getConnection();
        	stmt=con.prepareStatement(sql);
        	stmt.setTimestamp(1, date);
        	return stmt.executeUpdate();
        }
        catch (Throwable e)
        {        	
        	throw new DAOException(e.getMessage(), e);
        }
        finally
        {
        	RDBMSDataSource.close(con, stmt);
        }
    }
    
    /**
     * Maps the current row by position, so the query must select event_id, system_name,
     * start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id,
     * user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id,
     * virtual_path, domain_id, checksum in that order, as getDetails and getUnindexedLogs do.
     */
    @Override
    public GSFTPAuditLogVO currentRowToJobVO(ResultSet rs)
    	throws DAOException
    {
		try
		{			
			GSFTPAuditLogVO jobLog = new GSFTPAuditLogVO();
			int idx=0;
			jobLog.setEventId(rs.getLong(++idx));
			jobLog.setSystemName(rs.getString(++idx));
			jobLog.setStartTime(rs.getTimestamp(++idx));
			jobLog.setEndTime(rs.getTimestamp(++idx));			
			// A null severity column makes charAt throw NullPointerException, which is not a
			// SQLException and so leaves this method unwrapped.
			jobLog.setSeverity(rs.getString(++idx).charAt(0));
			jobLog.setLocalIPAddress(rs.getString(++idx));
			jobLog.setLocalPort(rs.getInt(++idx));
			jobLog.setRemoteIPAddress(rs.getString(++idx));
			jobLog.setRemotePort(rs.getInt(++idx));
			jobLog.setTrackingId(rs.getString(++idx));
			jobLog.setUser(rs.getString(++idx));
			jobLog.setCommand(rs.getInt(++idx));
			jobLog.setEventType(rs.getInt(++idx));
			jobLog.setTimeTaken(rs.getLong(++idx));
			jobLog.setFilePath(rs.getString(++idx));
			jobLog.setFileSize(rs.getLong(++idx));
			jobLog.setRemarks(rs.getString(++idx));
			jobLog.setUserID(rs.getInt(++idx));
			jobLog.setVirtualPath(rs.getString(++idx));
            // Only the domain id is stored, so the full domain object is looked up through
            // DomainWorker.
            jobLog.setDomain(DomainWorker.getDomain(rs.getInt(++idx)));
            jobLog.setChecksum(rs.getString(++idx));
            
			return jobLog;
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}    	
    }
    
    /**
     * Loads one record by its numeric event id given as text, returning null when no row matches.
     */
    @Override
    public GSFTPAuditLogVO getDetails(String eventId)
    	throws DAOException
    {
		Connection conn=null;
		PreparedStatement stmt=null;
		String sql="select event_id, system_name, start_time, end_time, severity, " +
				"local_ip, local_port, remote_ip, remote_port, session_id, user_name, " +
				"command, event_type, time_taken, file_path, file_size, remarks, user_id, " +
				"virtual_path, domain_id, checksum from dpa_gsftp_audit_log where event_id=?";
    	GSFTPAuditLogVO vo=null;
    	try
    	{
        	conn=RDBMSDataSource.getConnection();
        	stmt=conn.prepareStatement(sql);
        	int idx=0;
        	// A non-numeric eventId makes parseLong throw NumberFormatException, which the catch
        	// below wraps in DAOException.
        	stmt.setLong(++idx, Long.parseLong(eventId));        	
        	ResultSet rs=stmt.executeQuery();
        	// The loop keeps the last row read, so if several rows shared an event id the last one
        	// returned would win.
        	while(rs.next())
        	{
        		vo=currentRowToJobVO(rs);
        	}
        }
        catch (Throwable e)
        {			
        	throw new DAOException(e.getMessage(), e);
        }
        finally
        {
        	RDBMSDataSource.close(conn, stmt);
        }
        return vo;
    }

    /**
     * Returns one page of records for a session id that started at or after startTime, newest
     * first, with only the columns selected here set on each object.
     */
    @Override
    public List<GSFTPAuditLogVO> searchByTrackingId(String trackingId, Timestamp startTime,
    		int offset, int limit)
    	throws DAOException
    {
		Connection conn=null;
		PreparedStatement stmt=null;
		String sql="select event_id, start_time, end_time, severity, command, event_type, time_taken, " +
				"file_path, file_size, remarks, domain_id from dpa_gsftp_audit_log " +
				"where start_time>=? and session_id=? order by start_time desc";
    	try
    	{
        	conn=RDBMSDataSource.getConnection();
        	stmt=conn.prepareStatement(sql);
        	stmt.setTimestamp(1, startTime);
        	stmt.setString(2, trackingId);
    		ResultSet rs=stmt.executeQuery();
    		List<GSFTPAuditLogVO> entries=new ArrayList<GSFTPAuditLogVO>(20);
    		// idx counts rows skipped so far, counter counts rows collected, and more stops the
    		// loop at the end of the rows or once the page is full.
    		int idx=0;
    		int counter=0;
    		boolean more=true;
    		while(more)
    		{
    			if (rs.next())
    			{
    				// Rows are skipped until offset of them have been passed; with offset 2 and
    				// limit 3, rows 1 and 2 only raise idx to 2, and rows 3, 4 and 5 are
    				// collected.
    				if (idx>=offset)
    				{
    					int x=0;
    					GSFTPAuditLogVO jobLog = new GSFTPAuditLogVO();
    					jobLog.setEventId(rs.getLong(++x));
    					jobLog.setStartTime(rs.getTimestamp(++x));
    					jobLog.setEndTime(rs.getTimestamp(++x));			
    					jobLog.setSeverity(rs.getString(++x).charAt(0));
    					jobLog.setCommand(rs.getInt(++x));
    					jobLog.setEventType(rs.getInt(++x));
    					jobLog.setTimeTaken(rs.getLong(++x));
    					jobLog.setFilePath(rs.getString(++x));
    					jobLog.setFileSize(rs.getLong(++x));
    					jobLog.setRemarks(rs.getString(++x));
                        jobLog.setDomain(DomainWorker.getDomain(rs.getInt(++x)));    											
    					entries.add(jobLog);
    					counter++;
    					// The limit is checked only after a row is added, so a limit of zero or
    					// less still returns one row when any row remains after the offset.
    					if (counter>=limit)
    					{
    						more=false;
    					}
    				}
    				else
    				{
    					idx++;
    				}
    			}
    			else
    			{
    				more=false;
    			}
    		}    		
            return entries;
    	}
    	catch (SQLException e)
    	{
    		throw new DAOException(e);
    	}
    	finally
    	{
    		RDBMSDataSource.close(conn, stmt);
    	}
	}           
    
    /**
     * Opens a cursor over every record still marked NOT_INDEXED, ordered by event_id ascending,
     * using the same context pattern as getAuditLogsBeforeDate.
     */
    @Override
    public ResultSetContext getUnindexedLogs()
    {
    	ResultSetContext ctx=new ResultSetContext();
        String sql="select event_id, system_name, start_time, end_time, severity, local_ip, " +
        		"local_port, remote_ip, remote_port, session_id, user_name, command, event_type, " +
        		"time_taken, file_path, file_size, remarks, user_id, virtual_path, domain_id, " +
        		"checksum from dpa_gsftp_audit_log where indexed=? order by event_id asc";
        try
		{
			Connection conn=RDBMSDataSource.getConnection();
			ctx.setConnection(conn);
			PreparedStatement stmt=conn.prepareStatement(sql);
			ctx.setStmt(stmt);
			stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			ctx.setRs(stmt.executeQuery());
		}
		catch (DAOException e)
		{
			ctx.setException(e);
		}
		catch (SQLException e)
		{
			ctx.setException(new DAOException(e.getMessage(), e));
		}
		return ctx;    	
    }
    
    /**
     * Sets status on each listed record by running one update per id on a single reused statement
     * and the caller's connection, which stays open.
     */
    @Override
    public void updateIndexedStatus(Connection conn, List<AuditRecordID> ids,
    		AuditLogIndexStatus status) throws DAOException
    {
		PreparedStatement stmt=null;
        String sql="update dpa_gsftp_audit_log set indexed=? where event_id=?";
        try
        {
        	stmt=conn.prepareStatement(sql);
        	// Each update runs as it is reached, so a failure partway leaves the earlier updates
        	// already executed on the caller's connection.
        	for(AuditRecordID id : ids)
        	{
        		int idx=0;
        		stmt.setString(++idx, status.getCode());
        		stmt.setLong(++idx, id.getEntryId());
        		stmt.executeUpdate();
        	}
        }
        catch (Throwable e)
        {			
        	throw new DAOException(e);
        }
        finally
        {
        	RDBMSDataSource.closeStatement(stmt);
        }    	
    }
    
    /**
     * Marks every record in the table as NOT_INDEXED in one update on the caller's connection.
     */
    @Override
    public void resetIndexed(Connection conn) throws DAOException
    {
		PreparedStatement stmt=null;
        String sql="update dpa_gsftp_audit_log set indexed=?";
        try
        {
        	stmt=conn.prepareStatement(sql);
    		stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
    		stmt.executeUpdate();
        }
        catch (Throwable e)
        {
        	throw new DAOException(e);
        }
        finally
        {
        	RDBMSDataSource.closeStatement(stmt);
        }
    }     
    
    /**
     * Counts the records belonging to domain using the caller's connection, closing only the
     * statement.
     */
    @Override
    public int getAuditLogCountByDomain(Connection conn, DomainVO domain)
        throws DAOException
    {
		PreparedStatement stmt=null;
        String sql="select distinct count(*) from dpa_gsftp_audit_log where domain_id=?";
        try
        {
        	stmt=conn.prepareStatement(sql);
        	stmt.setInt(1,domain.getId());
            ResultSet rs=stmt.executeQuery();
            if (rs.next())
            {
                return rs.getInt(1);
            }
            else
            {
                // A count query normally yields one row, so this branch is only reached if the
                // driver returns none.
                throw new NoDataFoundException("Nothing to Count");
            }            
        }
        catch (SQLException e)
        {
        	throw new DAOException(e.getMessage(), e);
        }
        finally
        {
        	RDBMSDataSource.closeStatement(stmt);
        }
    }
}
