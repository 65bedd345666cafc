/*
 * JDBC data access for the dpa_gftp_audit_log table: it inserts audit entries after trimming
 * oversized text and adding a checksum, loads one row by id, pages through a session's rows,
 * streams rows older than a date or not yet indexed, deletes old rows and changes index flags.
 * Methods that open their own connection get it from RDBMSDataSource and close it in a finally
 * block. The two streaming methods instead hand connection, statement and result set to a
 * ResultSetContext, which the caller consumes and closes, and they store failures there rather
 * than throwing. The index-flag and count methods use a connection the caller supplies and close
 * only their statement.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GFTPAuditLogDAO;
import com.evtenia.dpa.dao.GFTPAuditLogVO;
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

public class GFTPAuditLogDAOImpl implements GFTPAuditLogDAO
{
	/**
	 * Holds the one shared instance, created lazily by getInstance; the private constructor leaves
	 * that as the only way to obtain it.
	 */
	private static GFTPAuditLogDAOImpl instance=null;

	private GFTPAuditLogDAOImpl()
	{
	}
	
	/**
	 * The method-level lock already serializes every caller, so the first call creates the
	 * instance and later calls return the same object.
	 */
	synchronized public static GFTPAuditLogDAO getInstance()
	{
		if(instance==null)
		{
			synchronized(GFTPAuditLogDAOImpl.class)
			{
				if(instance==null)
					instance=new GFTPAuditLogDAOImpl();
			}
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#getAuditLogsBeforeDate(java.sql.Timestamp)
	 */
	@Override
	public ResultSetContext getAuditLogsBeforeDate(Timestamp ts)
	{
		// The context carries the open connection, statement and result set back to the caller,
		// who iterates the rows and must close them.
		ResultSetContext rsc=new ResultSetContext();
		try
		{
			Connection con=RDBMSDataSource.getConnection();
			// The connection is stored before the statement is prepared, so if preparing or
			// executing fails the caller can still close it through the context.
			rsc.setConnection(con);
			// This select puts domain_id second and omits checksum, so its column order differs
			// from what currentRowToJobVO reads; rows must be read by this order.
			PreparedStatement stmt=con.prepareStatement("select event_id, domain_id, system_name, start_time, end_time, severity, local_ip, local_port, " +
					"remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path from dpa_gftp_audit_log " +
						"where start_time<? order by start_time");
			rsc.setStmt(stmt);
			int i=0;
			stmt.setTimestamp(++i,ts);
			rsc.setRs(stmt.executeQuery());
		}
		catch(DAOException e)
		{
			// Errors are recorded instead of thrown, so callers must check the context's exception
			// before using its result set.
			rsc.setException(e);
		}
		catch(Throwable e)
		{
			rsc.setException(new DAOException(e.getMessage(),e));
		}
		return rsc;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#insert(com.evtenia.dpa.dao.GFTPAuditLogVO)
	 */
	@Override
	public long insert(GFTPAuditLogVO entry) throws DAOException
	{
		Connection con=null;
		PreparedStatement stmt=null;
		StringBuilder sb=new StringBuilder();
		// Twenty-one placeholders, bound below in exactly this column order through the
		// incrementing index i.
		sb.append("insert into dpa_gftp_audit_log(event_id, start_time, end_time, ")
		  .append("severity, local_ip, local_port, remote_ip, remote_port, session_id, ")
		  .append("user_name, command, event_type, time_taken, file_path, file_size, ")
		  .append("remarks, system_name, user_id, virtual_path, domain_id, checksum) ")
		  .append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		String query=sb.toString();
		long out=0;;
		try
		{
			con=RDBMSDataSource.getConnection();
			stmt=con.prepareStatement(query);
			int i=0;
			stmt.setLong(++i,entry.getEventId());
			stmt.setTimestamp(++i,entry.getStartTime());
			stmt.setTimestamp(++i,entry.getEndTime());
			stmt.setString(++i,String.valueOf(entry.getSeverity()));
			stmt.setString(++i,entry.getLocalIPAddress());
			stmt.setInt(++i,entry.getLocalPort());
			stmt.setString(++i,entry.getRemoteIPAddress());
			stmt.setInt(++i,entry.getRemotePort());
			stmt.setString(++i,entry.getTrackingId());
			String user=entry.getUser();
			// Names over 64 characters keep only the first 64, e.g. a 70-character name loses its
			// last 6; the cut value is written back so the entry matches the stored row.
			if((user!=null) && (user.length()>64))
			{
				user=user.substring(0,64);
				entry.setUser(user);
			}
			stmt.setString(++i,user);
			stmt.setInt(++i,entry.getCommand());
			stmt.setInt(++i,entry.getEventType());
			stmt.setLong(++i,entry.getTimeTaken());
			
			// The path is shortened with limits 256 and 128, and the shortened form replaces the
			// entry's own value for the same reason as the user name.
			String fName=StringUtilities.shorten(entry.getFilePath(),256,128);
			stmt.setString(++i,fName);
			entry.setFilePath(fName);
			stmt.setLong(++i,entry.getFileSize());
			// Null characters are scrubbed before chopping to 256, so the length limit applies to
			// the cleaned text.
			String remarks=StringUtilities.chop(RDBMSUtilities.scrubNullChars(entry.getRemarks()),256);
			stmt.setString(++i,remarks);
			entry.setRemarks(remarks);
			stmt.setString(++i,entry.getSystemName());
			stmt.setInt(++i,entry.getUserID());
			String vpath=StringUtilities.shorten(entry.getVirtualPath(),256,128);
			stmt.setString(++i,vpath);
			entry.setVirtualPath(vpath);
			// The entry must carry a domain, since its id is read here without a null check.
			stmt.setInt(++i,entry.getDomain().getId());
			// generateChecksum runs after every trimmed value has been written back into the
			// entry, so whatever it reads from the entry reflects the text actually stored.
			stmt.setString(++i,entry.generateChecksum());
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			// RDBMSDataSource decides which SQL errors count as integrity violations; those become
			// DataIntegrityException and every other SQL error becomes DAOException.
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(con, stmt);
		}
		return out;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#purge(java.sql.Timestamp)
	 */
	@Override
	public int purge(Timestamp purgeDate) throws DAOException
	{
		Connection con=null;
		PreparedStatement stmt=null;
		try
		{
			con=RDBMSDataSource.getConnection();
			// Uses the same start_time<? condition as getAuditLogsBeforeDate, so it deletes
			// exactly the rows that method would stream for the same timestamp, and returns how
			// many were removed.
			stmt=con.prepareStatement("delete from dpa_gftp_audit_log where start_time<?");
			stmt.setTimestamp(1,purgeDate);
			return stmt.executeUpdate();
		}
		catch(Throwable e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.close(con, stmt);
		}
	}

	/**
	 * Reads 21 columns by position, matching the select lists of getDetails and getUnindexedLogs;
	 * a query with another column order would fill the wrong fields.
	 */
	@Override
	public GFTPAuditLogVO currentRowToJobVO(ResultSet rs) throws DAOException
	{
		try
		{
			GFTPAuditLogVO vo=new GFTPAuditLogVO();
			int index=0;
			vo.setEventId(rs.getLong(++index));
			vo.setSystemName(rs.getString(++index));
			vo.setStartTime(rs.getTimestamp(++index));
			vo.setEndTime(rs.getTimestamp(++index));
			// Severity is stored as a one-character string and the first character is taken; a
			// null column would raise a NullPointerException, which the SQLException handler does
			// not wrap.
			vo.setSeverity(rs.getString(++index).charAt(0));
			vo.setLocalIPAddress(rs.getString(++index));
			vo.setLocalPort(rs.getInt(++index));
			vo.setRemoteIPAddress(rs.getString(++index));
			vo.setRemotePort(rs.getInt(++index));
			vo.setTrackingId(rs.getString(++index));
			vo.setUser(rs.getString(++index));
			vo.setCommand(rs.getInt(++index));
			vo.setEventType(rs.getInt(++index));
			vo.setTimeTaken(rs.getLong(++index));
			vo.setFilePath(rs.getString(++index));
			vo.setFileSize(rs.getLong(++index));
			vo.setRemarks(rs.getString(++index));
			vo.setUserID(rs.getInt(++index));
			vo.setVirtualPath(rs.getString(++index));
			// Only the domain id is stored, so DomainWorker resolves it back to a domain object.
			vo.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
			vo.setChecksum(rs.getString(++index));
			return vo;
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(),e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#getDetails(java.lang.String)
	 */
	@Override
	public GFTPAuditLogVO getDetails(String eventId) throws DAOException
	{
		StringBuilder sb=new StringBuilder();
		sb.append("select event_id, system_name, start_time, end_time, severity, local_ip, local_port, ")
            .append("remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, ")
            .append("file_path, file_size, remarks, user_id, virtual_path, domain_id, checksum " )
            .append("from dpa_gftp_audit_log where event_id=?");
            
		Connection con=null;
		PreparedStatement stmt=null;
		GFTPAuditLogVO vo=null;
		try
		{
			con=RDBMSDataSource.getConnection();
			stmt=con.prepareStatement(sb.toString());
			int i=0;
			// The id arrives as text; a non-numeric value throws NumberFormatException, which the
			// Throwable handler wraps in DAOException.
			stmt.setLong(++i,Long.parseLong(eventId));
			ResultSet rs=stmt.executeQuery();
			// No matching row leaves vo null; if several rows matched, the last one read would
			// win.
			while(rs.next())
				vo=currentRowToJobVO(rs);
		}
		catch(Throwable e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		finally
		{
			RDBMSDataSource.close(con, stmt);
		}
		return vo;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#searchByTrackingId(java.lang.String, java.sql.Timestamp, int, int)
	 */
	@Override
	public List<GFTPAuditLogVO> searchByTrackingId(String trackingId, Timestamp since, int offset, int maxRecords) throws DAOException
	{
		Connection con=null;
		PreparedStatement stmt=null;
		try
		{
			con=RDBMSDataSource.getConnection();
			// Only 11 columns are selected, so the returned entries leave system name, addresses,
			// ports, user and virtual path unset; newest rows come first.
			stmt=con.prepareStatement("select event_id, start_time, end_time, severity, command, " +
					"event_type, time_taken, file_path, file_size, remarks, domain_id from dpa_gftp_audit_log where " +
					"start_time>=? and session_id=? order by start_time desc");
			stmt.setTimestamp(1,since);
			stmt.setString(2,trackingId);
			ResultSet rs=stmt.executeQuery();
			// maxRecords only presizes the list here; a negative value makes the ArrayList
			// constructor throw IllegalArgumentException.
			List<GFTPAuditLogVO> lst=new ArrayList<GFTPAuditLogVO>(maxRecords);
			int i=0;
			int count=0;
			while(rs.next())
			{
				// Paging is done by skipping rows in Java: with offset 10 and maxRecords 5, rows 1
				// to 10 are read and discarded and rows 11 to 15 are returned.
				if(i<offset)
				{
					i++;
					continue;
				}
				GFTPAuditLogVO vo=new GFTPAuditLogVO();
				int j=0;
				vo.setEventId(rs.getLong(++j));
				vo.setStartTime(rs.getTimestamp(++j));
				vo.setEndTime(rs.getTimestamp(++j));
				vo.setSeverity(rs.getString(++j).charAt(0));
				vo.setCommand(rs.getInt(++j));
				vo.setEventType(rs.getInt(++j));
				vo.setTimeTaken(rs.getLong(++j));
				vo.setFilePath(rs.getString(++j));
				vo.setFileSize(rs.getLong(++j));
				vo.setRemarks(rs.getString(++j));
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++j)));
				lst.add(vo);
				count++;
				// The limit is checked after adding, so maxRecords of 0 still returns one row.
				if(count>=maxRecords)
					break;
			}
			return lst;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(con, stmt);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#getUnindexedLogs()
	 */
	@Override
	public ResultSetContext getUnindexedLogs()
	{
		ResultSetContext rsc=new ResultSetContext();
		try
		{
			Connection con=RDBMSDataSource.getConnection();
			rsc.setConnection(con);
			// Same column order as getDetails, so each row can be passed to currentRowToJobVO;
			// ascending event_id gives a stable processing order.
			PreparedStatement stmt=con.prepareStatement("select event_id, system_name, start_time, end_time, severity, local_ip, local_port, " +
					"remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, " +
					"user_id, virtual_path, domain_id, checksum from dpa_gftp_audit_log " +
						"where indexed=? order by event_id asc");
			rsc.setStmt(stmt);
			int i=0;
			stmt.setString(++i,AuditLogIndexStatus.NOT_INDEXED.getCode());
			rsc.setRs(stmt.executeQuery());
		}
		catch(DAOException e)
		{
			rsc.setException(e);
		}
		catch(SQLException e)
		{
			rsc.setException(new DAOException(e.getMessage(),e));
		}
		return rsc;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#updateIndexedStatus(java.sql.Connection, java.util.List, com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus)
	 */
	@Override
	public void updateIndexedStatus(Connection con,
			List<AuditRecordID> entries, AuditLogIndexStatus status)
			throws DAOException
	{
		PreparedStatement stmt=null;
		String query="update dpa_gftp_audit_log set indexed=? where event_id=?";
		try
		{
			// One prepared statement is reused and one update runs per entry; an empty list
			// executes nothing.
			stmt=con.prepareStatement(query);
			for(AuditRecordID entry:entries)
			{
				int i=0;
				stmt.setString(++i,status.getCode());
				stmt.setLong(++i, entry.getEntryId());
				stmt.executeUpdate();
			}
		}
		catch(Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			// Only the statement is closed; the caller owns the connection and any transaction on
			// it.
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#resetIndexed(java.sql.Connection)
	 */
	@Override
	public void resetIndexed(Connection con) throws DAOException
	{
		PreparedStatement stmt=null;
		// With no where clause every row is flagged NOT_INDEXED, so the next getUnindexedLogs call
		// returns the whole table.
		String query="update dpa_gftp_audit_log set indexed=?";
		try
		{
			stmt=con.prepareStatement(query);
			stmt.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());
			stmt.executeUpdate();
		}
		catch(Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.dao.GFTPAuditLogDAO#getAuditLogCountByDomain(java.sql.Connection, com.evtenia.ga.data.db.domain.DomainVO)
	 */
	@Override
	public int getAuditLogCountByDomain(Connection con, DomainVO domainVO)
			throws DAOException
	{
		PreparedStatement pstm=null;
		try
		{
			// count(*) without grouping always yields a single row, so distinct does not change
			// the result.
			pstm=con.prepareStatement("select distinct count(*) from dpa_gftp_audit_log where domain_id=?");
			pstm.setInt(1, domainVO.getId());
			ResultSet rs=pstm.executeQuery();
			if(rs.next())
				return rs.getInt(1);

			// Reached only if the count query returns no row at all.
			throw new NoDataFoundException("Nothing to Count");
		} 
		catch(SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(pstm);
		}
	}
}
