/*
 * Stores, searches, flags and deletes GHTTPS audit records in the dpa_ghttps_audit_log table over
 * JDBC, mapping rows to and from GHTTPSAuditLogVO. Methods use one of three connection styles.
 * Most open their own connection from RDBMSDataSource and close it with the statement in a finally
 * block. updateIndexedStatus, resetIndexed and getAuditLogCountByDomain use the caller's
 * connection and close only their statement. getAuditLogsBeforeDate and getUnindexedLogs return a
 * ResultSetContext that keeps the connection, statement and result set open for the caller. The
 * only shared state is the lazily built single instance.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GHTTPSAuditLogDAO;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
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

public class GHTTPSAuditLogDAOImpl implements GHTTPSAuditLogDAO {

	/**
	 * Holds the single shared DAO; it is set once, inside the synchronized getInstance, and never
	 * replaced.
	 */
	private static GHTTPSAuditLogDAOImpl instance = null;

	/**
	 * Because the method is synchronized, concurrent first callers cannot create two instances;
	 * every call returns the same object.
	 */
	public static synchronized GHTTPSAuditLogDAO getInstance() {
		if (instance == null) {
			if (instance == null)
				instance = new GHTTPSAuditLogDAOImpl();
		}
		return instance;
	}

	/**
	 * Private so that getInstance is the only way to obtain the DAO.
	 */
	private GHTTPSAuditLogDAOImpl() {
	}


	/**
	 * Deletes every row whose start_time is strictly earlier than ts; a row stamped exactly at ts
	 * is kept. Returns the number of rows removed, and wraps any failure, including one from
	 * getting the connection, in a DAOException.
	 */
	@Override
	@SuppressWarnings("resource")
	public int purge(Timestamp ts) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = RDBMSDataSource.getConnection();

			String sql = "delete from dpa_ghttps_audit_log where start_time<?";
			stmt = con.prepareStatement(sql);
			stmt.setTimestamp(1, ts);
			return stmt.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}

	}

	/**
	 * Does not throw; a failure is recorded with setException on the returned context. The
	 * connection is stored in the context before the statement is prepared, so a later failure
	 * still leaves it reachable for closing. On success the caller must read rows from the context
	 * and close its resources. Rows come oldest first, and their column order puts domain_id
	 * second.
	 */
	@Override
	public ResultSetContext getAuditLogsBeforeDate(Timestamp ts) {
		ResultSetContext ctx = new ResultSetContext();

		try {
			Connection con = RDBMSDataSource.getConnection();
			ctx.setConnection(con);
			String sql = "select event_id, domain_id, system_name, start_time, end_time, severity, "
					+ "local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, "
					+ "time_taken, file_path, file_size, remarks, package_id, payload_id, recipient_email, user_id, virtual_path, sms_phone, checksum "
					+ "from dpa_ghttps_audit_log where start_time<? order by start_time";
			PreparedStatement pstmt = con.prepareStatement(sql);
			ctx.setStmt(pstmt);
			int i = 0;
			pstmt.setTimestamp(++i, ts);
			ResultSet rs = pstmt.executeQuery();
			ctx.setRs(rs);
		} catch (DAOException e) {
			ctx.setException(e);
		} catch (Throwable t) {
			ctx.setException(new DAOException(t.getMessage(), t));
		}

		return ctx;

	}

	/**
	 * Removes the one row whose event_id matches the VO's event id, by way of the array form.
	 */
	@Override
	public int delete(GHTTPSAuditLogVO job) throws DAOException {
		long[] jobIDs = { job.getEventId() };
		return delete(jobIDs);
	}

	/**
	 * Reuses one prepared statement and runs it once per id, adding up the affected-row counts. An
	 * empty array returns 0, and ids with no matching row add 0. For example, ids {5, 9, 5} give
	 * at most 1, because the second 5 finds nothing left to delete.
	 */
	@Override
	@SuppressWarnings("resource")
	public int delete(long[] jobIDs) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = RDBMSDataSource.getConnection();

			String sql = "delete from dpa_ghttps_audit_log where event_id=?";
			stmt = con.prepareStatement(sql);

			int cnt = 0;
			for (long id : jobIDs) {
				stmt.setLong(1, id);
				cnt += stmt.executeUpdate();
			}
			return cnt;
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}
	}

	/**
	 * Binds the 25 parameters by position with ++i, so their order must match the insert column
	 * list exactly; session_id receives the tracking id. The user, file path, remarks and virtual
	 * path are cut to size before binding and also written back into job, so the caller's VO holds
	 * what was stored. The returned value is the local id, which stays 0.
	 */
	@Override
	public long insert(GHTTPSAuditLogVO job) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;

		String sql = "insert into dpa_ghttps_audit_log"
				+ "(event_id, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, "
				+ "user_name, command, event_type, time_taken, file_path, file_size, remarks, "
				+ "package_id, payload_id, recipient_email, system_name, user_id, virtual_path, domain_id, sms_phone, checksum) "
				+ "values"
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		long id = 0;

		try {
			con = RDBMSDataSource.getConnection();
			stmt = con.prepareStatement(sql);
			int i = 0;
			stmt.setLong(++i, job.getEventId());
			stmt.setTimestamp(++i, job.getStartTime());
			stmt.setTimestamp(++i, job.getEndTime());
			stmt.setString(++i, String.valueOf(job.getSeverity()));
			stmt.setString(++i, job.getLocalIPAddress());
			stmt.setInt(++i, job.getLocalPort());
			stmt.setString(++i, job.getRemoteIPAddress());
			stmt.setInt(++i, job.getRemotePort());
			stmt.setString(++i, job.getTrackingId());
			String user = job.getUser();
			// A user name longer than 64 characters keeps only its first 64.
			if (user != null && user.length() > 64) {
				user = user.substring(0, 64);
				job.setUser(user);
			}
			// Pairs with getSpaceAsEmptyString in currentRowToJobVO, so a user name passes through
			// this conversion on the way in and the reverse one on the way out.
			user = RDBMSUtilities.getEmptyStringAsSpace(user);
			stmt.setString(++i, user);
			stmt.setInt(++i, job.getCommand());
			stmt.setInt(++i, job.getEventType());
			stmt.setLong(++i, job.getTimeTaken());
			// The same shorten call with limits 256 and 128 is applied to the virtual path further
			// down.
			String path = StringUtilities.shorten(job.getFilePath(), 256, 128);
			stmt.setString(++i, path);
			job.setFilePath(path);
			stmt.setLong(++i, job.getFileSize());
			// Null characters are scrubbed before the 256 chop, so the chop counts only the
			// characters that remain.
			String remarks = StringUtilities.chop(RDBMSUtilities.scrubNullChars(job.getRemarks()), 256);
			stmt.setString(++i, remarks);
			job.setRemarks(remarks);
			stmt.setString(++i, job.getPackageId());
			stmt.setString(++i, job.getPayloadId());
			stmt.setString(++i, job.getRecipientEmail());
			stmt.setString(++i, job.getSystemName());
			stmt.setInt(++i, job.getUserID());
			String vpath = StringUtilities.shorten(job.getVirtualPath(), 256, 128);
			stmt.setString(++i, vpath);
			job.setVirtualPath(vpath);
			stmt.setInt(++i, job.getDomain().getId());
			stmt.setString(++i, job.getRecipientPhone());
			// Called after user, file path, remarks and virtual path were written back into job,
			// so any of those fields it reads already hold the shortened values being stored.
			stmt.setString(++i, job.generateChecksum());
			stmt.executeUpdate();

		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);

			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}

		return id;
	}

	/**
	 * Reads the current row purely by column position in a fixed order of 25 columns, starting
	 * event_id, system_name, start_time and ending virtual_path, domain_id, sms_phone, checksum.
	 * The select in getDetails lists its columns in exactly this order, and so does the one in
	 * getUnindexedLogs. The domain is resolved from its numeric id through DomainWorker, and
	 * severity is the first character of the stored string.
	 */
	@Override
	public GHTTPSAuditLogVO currentRowToJobVO(ResultSet rs) throws DAOException {

		try {
			GHTTPSAuditLogVO job = new GHTTPSAuditLogVO();
			int i = 0;
			job.setEventId(rs.getLong(++i));
			job.setSystemName(rs.getString(++i));
			job.setStartTime(rs.getTimestamp(++i));
			job.setEndTime(rs.getTimestamp(++i));
			job.setSeverity(rs.getString(++i).charAt(0));
			job.setLocalIPAddress(rs.getString(++i));
			job.setLocalPort(rs.getInt(++i));
			job.setRemoteIPAddress(rs.getString(++i));
			job.setRemotePort(rs.getInt(++i));
			job.setTrackingId(rs.getString(++i));
			String user = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i));
			job.setUser(user);
			job.setCommand(rs.getInt(++i));
			job.setEventType(rs.getInt(++i));
			job.setTimeTaken(rs.getLong(++i));
			job.setFilePath(rs.getString(++i));
			job.setFileSize(rs.getLong(++i));
			job.setRemarks(rs.getString(++i));
			job.setPackageId(rs.getString(++i));
			job.setPayloadId(rs.getString(++i));
			job.setRecipientEmail(rs.getString(++i));
			job.setUserID(rs.getInt(++i));
			job.setVirtualPath(rs.getString(++i));
			job.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
			job.setRecipientPhone(rs.getString(++i));
			job.setChecksum(rs.getString(++i));

			return job;
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		}

	}

	/**
	 * The id arrives as text, so a non-numeric eventId fails in Long.parseLong and is rethrown as
	 * a DAOException. The method returns null when no row matches, and if several rows match, the
	 * last one read is returned.
	 */
	@Override
	@SuppressWarnings("resource")
	public GHTTPSAuditLogVO getDetails(String eventId) throws DAOException {

		Connection con = null;
		PreparedStatement stmt = null;
		GHTTPSAuditLogVO logEntry = null;

		try {

			con = RDBMSDataSource.getConnection();
			String sql = "select event_id, system_name, start_time, end_time, severity, "
					+ "local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, "
					+ "time_taken, file_path, file_size, remarks, package_id, payload_id, recipient_email, user_id, "
					+ "virtual_path, domain_id, sms_phone, checksum from dpa_ghttps_audit_log where event_id=?";
			stmt = con.prepareStatement(sql);
			int i = 0;
			stmt.setLong(++i, Long.parseLong(eventId));
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				logEntry = currentRowToJobVO(rs);
			}

		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}

		return logEntry;
	}

	/**
	 * pgNum is used as the number of matching rows to skip, not as a page index, and pgSize caps
	 * the rows returned. For example, pgNum 20 and pgSize 10 skip the 20 newest rows and return
	 * rows 21 to 30. Because the size check runs after each add, a pgSize of 0 still returns one
	 * row when rows remain. The returned VOs carry only the 11 selected columns.
	 */
	@Override
	@SuppressWarnings("resource")
	public List<GHTTPSAuditLogVO> searchByTrackingId(String trackingId, Timestamp minTime, int pgNum, int pgSize) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = RDBMSDataSource.getConnection();

			String sql = "select event_id, start_time, end_time, severity, command, event_type, time_taken, "
					+ "file_path, file_size, remarks, domain_id "
					+ "from dpa_ghttps_audit_log where start_time>=? and session_id=? order by start_time desc";
			stmt = con.prepareStatement(sql);
			stmt.setTimestamp(1, minTime);
			stmt.setString(2, trackingId);

			ResultSet rs = stmt.executeQuery();
			GHTTPSAuditLogVO job;
			int j = 0;
			List<GHTTPSAuditLogVO> jobs = new ArrayList<GHTTPSAuditLogVO>(pgSize);
			int k = 0;
			while (rs.next()) {
				if (j < pgNum) {
					j++;
					continue;
				}
				job = new GHTTPSAuditLogVO();
				int i = 0;
				job.setEventId(rs.getLong(++i));
				job.setStartTime(rs.getTimestamp(++i));
				job.setEndTime(rs.getTimestamp(++i));
				job.setSeverity(rs.getString(++i).charAt(0));
				job.setCommand(rs.getInt(++i));
				job.setEventType(rs.getInt(++i));
				job.setTimeTaken(rs.getLong(++i));
				job.setFilePath(rs.getString(++i));
				job.setFileSize(rs.getLong(++i));
				job.setRemarks(rs.getString(++i));
				job.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
				jobs.add(job);
				k++;
				if (k >= pgSize)
					break;
			}

			return jobs;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}

	}

	/**
	 * Returns every row for the package, newest first, holding only the eight selected columns;
	 * with no match the list is empty, not null. The capacity of 25 is only an initial sizing.
	 */
	@Override
	@SuppressWarnings("resource")
	public List<GHTTPSAuditLogVO> searchByPackageId(String packageId) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;
		List<GHTTPSAuditLogVO> jobs = null;

		try {
			con = RDBMSDataSource.getConnection();

			String sql = "select start_time, severity, event_type, event_id, file_path, recipient_email, domain_id, sms_phone "
					+ "from dpa_ghttps_audit_log where package_id=? order by start_time desc";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, packageId);

			ResultSet rs = stmt.executeQuery();

			jobs = new ArrayList<GHTTPSAuditLogVO>(25);
			GHTTPSAuditLogVO job = null;
			while (rs.next()) {
				job = new GHTTPSAuditLogVO();
				int i = 0;
				job.setStartTime(rs.getTimestamp(++i));
				job.setSeverity(rs.getString(++i).charAt(0));
				job.setEventType(rs.getInt(++i));
				job.setEventId(rs.getLong(++i));
				job.setFilePath(rs.getString(++i));
				job.setRecipientEmail(rs.getString(++i));
				job.setDomain( DomainWorker.getDomain(rs.getInt(++i)));
				job.setRecipientPhone(rs.getString(++i));
				jobs.add(job);
			}

			return jobs;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}

	}

	/**
	 * The SQL LIKE '%'+fileName narrows rows to paths that end in the name, and the Java check
	 * then keeps only those where the name follows a '/' or '\' separator. For example, with
	 * fileName "a.txt" the path "/in/data.txt" passes LIKE but is dropped here, while "/in/a.txt"
	 * is kept. Any % or _ in fileName acts as a wildcard only in SQL; the endsWith test compares
	 * literally.
	 */
	@Override
	@SuppressWarnings("resource")
	public List<GHTTPSAuditLogVO> searchByPackageIdByFile(String packageId, String fileName) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;
		List<GHTTPSAuditLogVO> jobs = null;

		try {
			con = RDBMSDataSource.getConnection();

			String sql = "select file_path, start_time, severity, event_type, event_id, recipient_email, domain_id, sms_phone "
					+ "from dpa_ghttps_audit_log where package_id=? and file_path like ? order by start_time desc";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, packageId);
			stmt.setString(2, "%" + fileName);

			ResultSet rs = stmt.executeQuery();

			jobs = new ArrayList<GHTTPSAuditLogVO>(25);
			GHTTPSAuditLogVO job = null;
			String filePath = null;
			while (rs.next()) {
				int i = 0;
				// file_path is selected first in this query so it can be tested before a VO is
				// built; the index i then continues from 1 for the remaining columns.
				filePath = rs.getString(++i);
				if (!(filePath.endsWith("/" + fileName) || filePath.endsWith("\\" + fileName)))
					continue;

				job = new GHTTPSAuditLogVO();
				job.setFilePath(filePath);
				job.setStartTime(rs.getTimestamp(++i));
				job.setSeverity(rs.getString(++i).charAt(0));
				job.setEventType(rs.getInt(++i));
				job.setEventId(rs.getLong(++i));
				job.setRecipientEmail(rs.getString(++i));
				job.setDomain( DomainWorker.getDomain(rs.getInt(++i)));
				job.setRecipientPhone(rs.getString(++i));
				jobs.add(job);
			}

			return jobs;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}

	}


	/**
	 * Requires an exact recipient_email match as well as the package id; the columns and mapping
	 * are the same as in searchByPackageId.
	 */
	@Override
	@SuppressWarnings("resource")
	public List<GHTTPSAuditLogVO> searchByPackageIdByRecipient(String packageId, String recipientEmail) throws DAOException {
		Connection con = null;
		PreparedStatement stmt = null;
		List<GHTTPSAuditLogVO> jobs = null;

		try {
			con = RDBMSDataSource.getConnection();

			String sql = "select start_time, severity, event_type, event_id, file_path, recipient_email, domain_id, sms_phone "
					+ "from dpa_ghttps_audit_log where package_id=? and recipient_email=? order by start_time desc";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, packageId);
			stmt.setString(2, recipientEmail);

			ResultSet rs = stmt.executeQuery();

			jobs = new ArrayList<GHTTPSAuditLogVO>(25);
			GHTTPSAuditLogVO job = null;
			while (rs.next()) {
				job = new GHTTPSAuditLogVO();
				int i = 0;
				job.setStartTime(rs.getTimestamp(++i));
				job.setSeverity(rs.getString(++i).charAt(0));
				job.setEventType(rs.getInt(++i));
				job.setEventId(rs.getLong(++i));
				job.setFilePath(rs.getString(++i));
				job.setRecipientEmail(rs.getString(++i));
				job.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
				job.setRecipientPhone(rs.getString(++i));
				jobs.add(job);
			}

			return jobs;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(con, stmt);
		}

	}

	/**
	 * Works like getAuditLogsBeforeDate: errors go into the context, and the caller must consume
	 * and close the open resources. Rows are those still flagged NOT_INDEXED, in ascending
	 * event_id order, with columns in the order currentRowToJobVO expects. Only SQLException and
	 * DAOException are captured; other runtime exceptions propagate.
	 */
	@Override
	public ResultSetContext getUnindexedLogs() {
		ResultSetContext ctx = new ResultSetContext();
		try {
			Connection con = RDBMSDataSource.getConnection();
			ctx.setConnection(con);

			String sql = "select event_id, system_name, start_time, end_time, severity, local_ip, " 
					+ "local_port, remote_ip, remote_port, session_id, user_name, command, event_type, "
					+ "time_taken, file_path, file_size, remarks, package_id, payload_id, recipient_email, user_id, " 
					+ "virtual_path, domain_id, sms_phone, checksum from dpa_ghttps_audit_log where indexed=? " 
					+ "order by event_id asc";
			PreparedStatement pstmt = con.prepareStatement(sql);

			ctx.setStmt(pstmt);
			pstmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			ResultSet rs = pstmt.executeQuery();
			ctx.setRs(rs);
		} catch (SQLException e) {
			ctx.setException(new DAOException(e.getMessage(), e));
		} catch (DAOException e) {
			ctx.setException(e);
		}

		return ctx;
	}

	/**
	 * Runs one update per record id on the caller's connection, so commit and rollback belong to
	 * the caller, and only the statement is closed here. An empty list performs no updates.
	 */
	@Override
	@SuppressWarnings("resource")
	public void updateIndexedStatus(Connection con, List<AuditRecordID> ids, AuditLogIndexStatus status)
			throws DAOException {
		PreparedStatement stmt = null;

		String sql = "update dpa_ghttps_audit_log set indexed=? where event_id=?";
		try {
			stmt = con.prepareStatement(sql);
			for (AuditRecordID id : ids) {
				int i = 0;
				stmt.setString(++i, status.getCode());
				stmt.setLong(++i, id.getEntryId());
				stmt.executeUpdate();
			}
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}

	}

	/**
	 * Has no where clause, so every row in the table is set back to NOT_INDEXED on the caller's
	 * connection.
	 */
	@Override
	@SuppressWarnings("resource")
	public void resetIndexed(Connection con) throws DAOException {
		PreparedStatement stmt = null;

		String sql = "update dpa_ghttps_audit_log set indexed=?";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			stmt.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * The count query returns a single row, so the loop returns on its first pass.
	 * NoDataFoundException is thrown only when no row comes back at all. The statement is closed
	 * here, and the connection stays open for the caller.
	 */
	@Override
	@SuppressWarnings("resource")
	public int getAuditLogCountByDomain(Connection con, DomainVO domain) throws DAOException {

		PreparedStatement stmt = null;

		try {
			String sql = "select distinct count(*) from dpa_ghttps_audit_log where domain_id=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, domain.getId());
			ResultSet rs = stmt.executeQuery();

			while (rs.next())
				return rs.getInt(1);

			throw new NoDataFoundException("Nothing to Count");
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}

	}

}
