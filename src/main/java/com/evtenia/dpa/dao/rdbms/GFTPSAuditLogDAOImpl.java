/*
 * Stores and reads audit-log rows in the dpa_gftps_audit_log table over JDBC, through one lazily
 * created shared instance. insert writes a row after trimming its text fields and attaching a
 * checksum, while purge removes rows older than a timestamp. getDetails and searchByTrackingId
 * return value objects. getAuditLogsBeforeDate and getUnindexedLogs hand back a ResultSetContext
 * holding the open connection, statement and result set for the caller to walk. getUnindexedLogs,
 * updateIndexedStatus and resetIndexed track which rows carry the NOT_INDEXED code, and the last
 * two run on a connection supplied by the caller.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GFTPSAuditLogDAO;
import com.evtenia.dpa.dao.GFTPSAuditLogVO;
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

public class GFTPSAuditLogDAOImpl implements GFTPSAuditLogDAO {

	private static GFTPSAuditLogDAOImpl instance = null;

	private GFTPSAuditLogDAOImpl() {
		super();
	}

	/**
	 * Creates the single instance on first call. The method-level synchronized lock already
	 * serializes callers, so the inner check only repeats the same test under the same class lock.
	 */
	public static synchronized GFTPSAuditLogDAO getInstance() {
		if (instance == null) {
			synchronized (GFTPSAuditLogDAOImpl.class) {
				if (instance == null) {
					instance = new GFTPSAuditLogDAOImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Matches only rows strictly before ts, oldest first. The connection, statement and result set
	 * are stored in ctx and left open for the caller. A failure is recorded on ctx instead of
	 * being thrown, so the caller must check ctx for an exception before reading.
	 */
	public ResultSetContext getAuditLogsBeforeDate(Timestamp ts) {
		ResultSetContext ctx = new ResultSetContext();
		try {
			Connection con = RDBMSDataSource.getConnection();
			ctx.setConnection(con);
			PreparedStatement stmt = con
					.prepareStatement("select event_id, domain_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path from dpa_gftps_audit_log where start_time<? order by start_time");
			ctx.setStmt(stmt);
			int c = 0;
			stmt.setTimestamp(++c, ts);
			ctx.setRs(stmt.executeQuery());
		} catch (DAOException e) {
			ctx.setException(e);
		} catch (Throwable t) {
			ctx.setException(new DAOException(t.getMessage(), t));
		}
		return ctx;
	}

	/**
	 * Each bound value follows the order of the column list in sql, and c counts the 21
	 * placeholders.
	 */
	public long insert(GFTPSAuditLogVO vo) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;
		int id;
		String sql = "insert into dpa_gftps_audit_log(event_id, start_time, end_time, severity, local_ip, local_port, "
				+ "remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, system_name, user_id, virtual_path, domain_id, checksum) "
				+ "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		try {
			con = RDBMSDataSource.getConnection();
			stmt = con.prepareStatement(sql);
			int c = 0;
			stmt.setLong(++c, vo.getEventId());
			stmt.setTimestamp(++c, vo.getStartTime());
			stmt.setTimestamp(++c, vo.getEndTime());
			// Severity is stored as a one-character string, and currentRowToJobVO reads it back
			// with charAt(0).
			stmt.setString(++c, String.valueOf(vo.getSeverity()));
			stmt.setString(++c, vo.getLocalIPAddress());
			stmt.setInt(++c, vo.getLocalPort());
			stmt.setString(++c, vo.getRemoteIPAddress());
			stmt.setInt(++c, vo.getRemotePort());
			stmt.setString(++c, vo.getTrackingId());
			String user = vo.getUser();
			// Usernames longer than 64 characters are cut to their first 64. The vo is updated as
			// well, so the object the caller keeps holds the same value as the row.
			if (user != null && user.length() > 64) {
				user = user.substring(0, 64);
				vo.setUser(user);
			}
			stmt.setString(++c, user);
			stmt.setInt(++c, vo.getCommand());
			stmt.setInt(++c, vo.getEventType());
			stmt.setLong(++c, vo.getTimeTaken());
			String s = vo.getFilePath();
			// Paths are passed through shorten with 256 and 128, and the result is written back
			// into vo. The remarks and virtual path below are handled the same way, so the vo
			// fields hold what is stored before generateChecksum is called.
			s = StringUtilities.shorten(s, 256, 128);
			stmt.setString(++c, s);
			vo.setFilePath(s);
			stmt.setLong(++c, vo.getFileSize());
			s = vo.getRemarks();
			// Null characters are removed before the 256-character chop, so the length limit
			// applies to the scrubbed text.
			s = RDBMSUtilities.scrubNullChars(s);
			s = StringUtilities.chop(s, 256);
			stmt.setString(++c, s);
			vo.setRemarks(s);
			stmt.setString(++c, vo.getSystemName());
			stmt.setInt(++c, vo.getUserID());
			s = vo.getVirtualPath();
			s = StringUtilities.shorten(s, 256, 128);
			stmt.setString(++c, s);
			vo.setVirtualPath(s);
			stmt.setInt(++c, vo.getDomain().getId());

			// make checksum based on most recent data and set it
			stmt.setString(++c, vo.generateChecksum());
			stmt.executeUpdate();
			id = 0;
		} catch (SQLException e) {
			// SQL errors are split in two. Those RDBMSDataSource classifies as integrity
			// violations become DataIntegrityException, and all others become DAOException.
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
		return id;
	}

	/**
	 * Returns the number of rows deleted. The comparison is strict, so a row whose start_time
	 * equals ts is kept.
	 */
	public int purge(Timestamp ts) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = RDBMSDataSource.getConnection();
			stmt = con
					.prepareStatement("delete from dpa_gftps_audit_log where start_time<?");
			stmt.setTimestamp(1, ts);
			return stmt.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
	}

	/**
	 * Reads the 21 columns by position, so the select list must use the order of getDetails and
	 * getUnindexedLogs. A null severity fails with NullPointerException and an empty one fails
	 * with StringIndexOutOfBoundsException, and neither is wrapped here.
	 */
	public GFTPSAuditLogVO currentRowToJobVO(ResultSet rs) throws DAOException {
		try {
			GFTPSAuditLogVO vo = new GFTPSAuditLogVO();
			int c = 0;
			vo.setEventId(rs.getLong(++c));
			vo.setSystemName(rs.getString(++c));
			vo.setStartTime(rs.getTimestamp(++c));
			vo.setEndTime(rs.getTimestamp(++c));
			vo.setSeverity(rs.getString(++c).charAt(0));
			vo.setLocalIPAddress(rs.getString(++c));
			vo.setLocalPort(rs.getInt(++c));
			vo.setRemoteIPAddress(rs.getString(++c));
			vo.setRemotePort(rs.getInt(++c));
			vo.setTrackingId(rs.getString(++c));
			vo.setUser(rs.getString(++c));
			vo.setCommand(rs.getInt(++c));
			vo.setEventType(rs.getInt(++c));
			vo.setTimeTaken(rs.getLong(++c));
			vo.setFilePath(rs.getString(++c));
			vo.setFileSize(rs.getLong(++c));
			vo.setRemarks(rs.getString(++c));
			vo.setUserID(rs.getInt(++c));
			vo.setVirtualPath(rs.getString(++c));
			vo.setDomain(DomainWorker.getDomain(rs.getInt(++c)));
			vo.setChecksum(rs.getString(++c));
			return vo;
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * A non-numeric id makes Long.parseLong throw NumberFormatException, which the Throwable catch
	 * wraps in DAOException. If no row matches, null is returned.
	 */
	public GFTPSAuditLogVO getDetails(String id) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;
		GFTPSAuditLogVO vo = null;
		try {
			con = RDBMSDataSource.getConnection();
			stmt = con
					.prepareStatement("select event_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path, domain_id, checksum from dpa_gftps_audit_log where event_id=?");
			int c = 0;
			stmt.setLong(++c, Long.parseLong(id));
			ResultSet rs = stmt.executeQuery();
			// When several rows share the event_id, each one overwrites vo and the last row read
			// is returned.
			while (rs.next()) {
				vo = currentRowToJobVO(rs);
			}
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
		return vo;
	}

	/**
	 * Paging is done in Java, not in SQL. For example, start=20 and maxRecords=10 skips the 20
	 * newest matching rows and returns the next 10. Only eleven columns are read, so system,
	 * address, user and checksum fields stay unset.
	 */
	public List<GFTPSAuditLogVO> searchByTrackingId(String trackingId,
			Timestamp from, int start, int maxRecords) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = RDBMSDataSource.getConnection();
			stmt = con
					.prepareStatement("select event_id, start_time, end_time, severity, command, event_type, time_taken, file_path, file_size, remarks, domain_id from dpa_gftps_audit_log where start_time>=? and session_id=? order by start_time desc");
			stmt.setTimestamp(1, from);
			stmt.setString(2, trackingId);
			ResultSet rs = stmt.executeQuery();
			List<GFTPSAuditLogVO> results = new ArrayList<GFTPSAuditLogVO>(
					maxRecords);
			int c = 0;
			int rec = 0;

			while (rs.next()) {
				if (c < start) {
					c++;
					continue;
				}

				GFTPSAuditLogVO vo = new GFTPSAuditLogVO();
				int column = 0;
				vo.setEventId(rs.getLong(++column));
				vo.setStartTime(rs.getTimestamp(++column));
				vo.setEndTime(rs.getTimestamp(++column));
				vo.setSeverity(rs.getString(++column).charAt(0));
				vo.setCommand(rs.getInt(++column));
				vo.setEventType(rs.getInt(++column));
				vo.setTimeTaken(rs.getLong(++column));
				vo.setFilePath(rs.getString(++column));
				vo.setFileSize(rs.getLong(++column));
				vo.setRemarks(rs.getString(++column));
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++column)));
				results.add(vo);
				rec++;
				// The cap is checked after the add, so maxRecords of 0 still yields one record
				// when a row is available.
				if (rec >= maxRecords)
					break;
			}

			return results;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
	}

	/**
	 * Rows come out in ascending event_id order, using the same column order that
	 * currentRowToJobVO expects. As with getAuditLogsBeforeDate, the caller owns the open
	 * resources in ctx and must check it for a recorded exception.
	 */
	public ResultSetContext getUnindexedLogs() {
		ResultSetContext ctx = new ResultSetContext();
		try {
			Connection con = RDBMSDataSource.getConnection();
			ctx.setConnection(con);
			PreparedStatement stmt = con
					.prepareStatement("select event_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path, domain_id, checksum from dpa_gftps_audit_log where indexed=? order by event_id asc");
			ctx.setStmt(stmt);
			int c = 0;

			stmt.setString(++c, AuditLogIndexStatus.NOT_INDEXED.getCode());

			ctx.setRs(stmt.executeQuery());
		} catch (DAOException e) {
			ctx.setException(e);
		} catch (SQLException t) {
			ctx.setException(new DAOException(t.getMessage(), t));
		}
		return ctx;
	}

	/**
	 * Runs one update per id on the caller's connection and closes only the statement. Commit or
	 * rollback is left to whoever owns con. An empty list issues no update, and a failure stops
	 * the loop after the earlier ids were already updated.
	 */
	public void updateIndexedStatus(Connection con,
			List<AuditRecordID> auditIds, AuditLogIndexStatus logStatus)
			throws DAOException {
		PreparedStatement stmt = null;
		String sql = "update dpa_gftps_audit_log set indexed=? where event_id=?";

		try {
			stmt = con.prepareStatement(sql);
			for (AuditRecordID id : auditIds) {
				int c = 0;
				stmt.setString(++c, logStatus.getCode());
				stmt.setLong(++c, id.getEntryId());
				stmt.executeUpdate();
			}
		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Marks every row NOT_INDEXED, so a later getUnindexedLogs returns the whole table.
	 */
	public void resetIndexed(Connection con) throws DAOException {
		PreparedStatement stmt = null;
		String sql = "update dpa_gftps_audit_log set indexed=?";

		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			stmt.executeUpdate();
		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * An aggregate count without GROUP BY returns one row, so the value read here is the domain's
	 * row count, which is zero when the domain has no rows.
	 */
	public int getAuditLogCountByDomain(Connection con, DomainVO vo)
			throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = con
					.prepareStatement("select distinct count(*)"
							+ " from dpa_gftps_audit_log where domain_id=?");
			stmt.setInt(1, vo.getId());
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
			throw new NoDataFoundException("Nothing to Count");
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
