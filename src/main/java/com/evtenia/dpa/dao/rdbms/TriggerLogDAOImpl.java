/*
 * Reads and writes rows of dpa_trigger_log through JDBC, one row per trigger run keyed by event id
 * and trigger id. A run is inserted when it starts and updated with status, end time and duration
 * when it finishes, each write storing a freshly generated checksum. The row readers select the
 * same eleven columns in a fixed order so that currentRowToJobVO can map any row by position.
 * Methods that open a connection from RDBMSDataSource close it in finally, while those given a
 * Connection leave it to the caller and close only their statement.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerLogDAO;
import com.evtenia.dpa.dao.TriggerLogVO;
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

public class TriggerLogDAOImpl implements TriggerLogDAO {
	private static TriggerLogDAOImpl instance = null;

	private TriggerLogDAOImpl() {
	}

	/**
	 * Synchronized on the class, so concurrent first calls create just one instance.
	 */
	public synchronized static TriggerLogDAO getInstance() {
		if (null == instance) {
			if (null == instance) {
				instance = new TriggerLogDAOImpl();
			}
		}

		return instance;
	}

	/**
	 * Writes the start of a run; status, end_time and time_taken are not part of this insert and
	 * are filled later by update. The checksum comes from generateChecksum at call time, so the VO
	 * should hold its values by then.
	 */
	public void insert(TriggerLogVO jvo) throws DAOException {
		Connection connection = null;
		PreparedStatement stmt = null;
		final String sql = "insert into dpa_trigger_log(trg_event_id, trg_id, service, trg_name, event_type_id, start_time, domain_id, checksum) values(?, ?, ?, ?, ?, ?, ?, ?)";

		try {
			connection = RDBMSDataSource.getConnection();
			stmt = connection.prepareStatement(sql);
			int indx = 0;
			stmt.setLong(++indx, jvo.getEventId());
			stmt.setInt(++indx, jvo.getTriggerId());
			stmt.setShort(++indx, jvo.getService());
			stmt.setString(++indx, jvo.getTriggerName());
			stmt.setInt(++indx, jvo.getEventTypeId());
			stmt.setTimestamp(++indx, jvo.getStartTime());
			stmt.setInt(++indx, jvo.getDomain().getId());
			stmt.setString(++indx, jvo.generateChecksum());
			stmt.executeUpdate();
		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(connection, stmt);
		}
	}

	/**
	 * Completes the row matched on the event id and trigger id pair, storing the status char as a
	 * one-character string and a checksum regenerated from the updated VO; if no row matches,
	 * nothing changes and no error is raised.
	 */
	public void update(TriggerLogVO jvo) throws DAOException {
		Connection connection = null;
		PreparedStatement stmt = null;
		final String sql = "update dpa_trigger_log set status=?, end_time=?, time_taken=?, checksum=? where trg_event_id=? and trg_id=?";

		try {
			connection = RDBMSDataSource.getConnection();
			stmt = connection.prepareStatement(sql);
			int indx = 0;
			stmt.setString(++indx, String.valueOf(jvo.getStatus()));
			stmt.setTimestamp(++indx, jvo.getEndTime());
			stmt.setLong(++indx, jvo.getTimeTaken());
			stmt.setString(++indx, jvo.generateChecksum());
			stmt.setLong(++indx, jvo.getEventId());
			stmt.setInt(++indx, jvo.getTriggerId());
			stmt.executeUpdate();
		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(connection, stmt);
		}
	}

	/**
	 * Deletes runs that started strictly before d and returns the number removed; a run starting
	 * exactly at d is kept.
	 */
	public int purge(Timestamp d) throws DAOException {
		Connection connection = null;
		PreparedStatement stmt = null;
		final String sql = "delete from dpa_trigger_log where start_time<?";

		try {
			connection = RDBMSDataSource.getConnection();
			stmt = connection.prepareStatement(sql);
			stmt.setTimestamp(1, d);
			return stmt.executeUpdate();
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(connection, stmt);
		}
	}

	/**
	 * Maps the current row by position, so the select list must be, in order, trg_event_id,
	 * trg_id, service, trg_name, status, start_time, end_time, event_type_id, time_taken,
	 * domain_id, checksum; status is read back as the first character, and the cursor is not
	 * advanced here.
	 */
	public TriggerLogVO currentRowToJobVO(ResultSet rs) throws DAOException {
		try {
			TriggerLogVO jvo = new TriggerLogVO();
			int indx = 0;
			jvo.setEventId(rs.getLong(++indx));
			jvo.setTriggerId(rs.getInt(++indx));
			jvo.setService(rs.getShort(++indx));
			jvo.setTriggerName(rs.getString(++indx));
			jvo.setStatus(rs.getString(++indx).charAt(0));
			jvo.setStartTime(rs.getTimestamp(++indx));
			jvo.setEndTime(rs.getTimestamp(++indx));
			jvo.setEventTypeId(rs.getInt(++indx));
			jvo.setTimeTaken(rs.getLong(++indx));
			jvo.setDomain(DomainWorker.getDomain(rs.getInt(++indx)));
			jvo.setChecksum(rs.getString(++indx));
			return (jvo);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns every run of the event, or an empty list if none; a non-numeric eventID fails in
	 * Long.parseLong and surfaces as DAOException through the Throwable catch.
	 */
	public List<TriggerLogVO> getDetails(String eventID) throws DAOException {
		Connection con = null;
		PreparedStatement pstmt = null;

		try {
			List<TriggerLogVO> l = new ArrayList<TriggerLogVO>();
			con = RDBMSDataSource.getConnection();
			pstmt = con
					.prepareStatement("select trg_event_id, trg_id, service, trg_name, status, start_time, end_time, event_type_id, time_taken, domain_id, checksum from dpa_trigger_log where trg_event_id=?");

			int indx = 0;
			pstmt.setLong(++indx, Long.parseLong(eventID));
			ResultSet result = pstmt.executeQuery();
			while (result.next()) {
				l.add(currentRowToJobVO(result));
			}

			return l;
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(con, pstmt);
		}
	}

	public List<TriggerLogVO> getRecentTriggers(int maxRec, String[] status,
			List<DomainVO> domains) throws DAOException {
		Connection con = null;
		PreparedStatement pstmt = null;

		try {
			con = RDBMSDataSource.getConnection();
			// Three or more statuses drop the status filter so all statuses are returned; with two
			// statuses the clause becomes where status in(?, ?).
			boolean bStatus = status.length < 3;
			String sql = "select trg_event_id, trg_id, service, trg_name, status, start_time, end_time, event_type_id, time_taken, domain_id, checksum from dpa_trigger_log";
			boolean whereAdded = false;
			if (bStatus) {
				sql += " where status in(";
				for (int x = 0; x < status.length; x++) {
					sql += "?";
					if (x < (status.length - 1))
						sql += ", ";
				}

				sql += ")";
				whereAdded = true;
			}

			// Passes whether a where clause was already started, so the domain condition can be
			// joined to the status filter.
			sql += RDBMSUtilities.getDomainWhereClause(domains, whereAdded,
					true);
			sql += " order by start_time desc";
			pstmt = con.prepareStatement(sql);
			int indx = 0;
			if (bStatus) {
				for (int count = 0; count < status.length; count++) {
					String sVal = status[count];
					pstmt.setString(++indx, sVal);
				}
			}

			// Domain parameters are bound after the status values, continuing from indx, matching
			// the order their placeholders were appended.
			RDBMSUtilities.addDomainParameters(indx, pstmt, domains);
			ResultSet result = pstmt.executeQuery();
			List<TriggerLogVO> l = new ArrayList<TriggerLogVO>();
			// Rows arrive newest first and reading stops once maxRec rows are kept; because the
			// check follows the add, a maxRec of 0 still yields the first row when any row
			// matches.
			int count = 0;
			while (result.next()) {
				l.add(currentRowToJobVO(result));
				count++;
				if (count >= maxRec)
					break;
			}

			return l;
		} catch (Exception e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(con, pstmt);
		}
	}

	/**
	 * Runs on the caller's connection, rebinding one statement per record to set indexed for rows
	 * whose trg_event_id equals the record's entry id; a failure stops the loop and earlier
	 * updates are not undone here.
	 */
	public void updateIndexedStatus(Connection connection,
			List<AuditRecordID> auditRecordIDs, AuditLogIndexStatus status)
			throws DAOException {
		PreparedStatement stmt = null;
		final String sql = "update dpa_trigger_log set indexed=? where trg_event_id=?";

		try {
			stmt = connection.prepareStatement(sql);
			for (AuditRecordID recId : auditRecordIDs) {
				int indx = 0;
				stmt.setString(++indx, status.getCode());
				stmt.setLong(++indx, recId.getEntryId());
				stmt.executeUpdate();
			}
		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Marks every row of the table as not indexed, on the caller's connection.
	 */
	public void resetIndexed(Connection connection) throws DAOException {
		PreparedStatement stmt = null;
		final String sql = "update dpa_trigger_log set indexed=?";

		try {
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			stmt.executeUpdate();
		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * A count query returns one row, holding zero when the domain has no runs.
	 */
	public int getAuditLogCountByDomain(Connection connection, DomainVO domainVO)
			throws DAOException {
		PreparedStatement stmt = null;

		try {
			stmt = connection
					.prepareStatement("select distinct count(*) from dpa_trigger_log where domain_id=?");
			stmt.setInt(1, domainVO.getId());
			ResultSet result = stmt.executeQuery();

			if (result.next()) {
				return result.getInt(1);
			}

			throw new NoDataFoundException("Nothing to Count");
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Returns runs of one trigger starting from timeFrom inclusive up to timeTo exclusive, oldest
	 * first, filling only trigger id and start time in each VO.
	 */
	@Override
	public List<TriggerLogVO> getDetailsByTriggerId(Connection connection,
			int triggerID, Timestamp timeFrom, Timestamp timeTo,
			String[] statuses) throws DAOException {
		PreparedStatement stmt = null;
		List<TriggerLogVO> result = new ArrayList<TriggerLogVO>();
		try {
			String sql = "select trg_id, start_time from dpa_trigger_log where start_time>=? and start_time<? and trg_id=?";
			// As in getRecentTriggers, the status filter is used only for fewer than three
			// statuses; with three or more, all statuses are returned.
			if (statuses.length < 3) {
				sql += " and status in(";
				for (int x = 0; x < statuses.length; x++) {
					sql += "?";
					if (x < (statuses.length - 1))
						sql += ", ";
				}
				sql += ")";
			}
			sql += " order by start_time asc";
			stmt = connection.prepareStatement(sql);
			int indx = 0;
			// Binding follows the placeholder order: the two times, the trigger id, then any
			// statuses.
			stmt.setTimestamp(++indx, timeFrom);
			stmt.setTimestamp(++indx, timeTo);
			stmt.setInt(++indx, triggerID);

			if (statuses.length < 3) {
				for (int count = 0; count < statuses.length; count++) {
					String sVal = statuses[count];
					stmt.setString(++indx, sVal);
				}
			}
			ResultSet rs = stmt.executeQuery();
			TriggerLogVO triggerDetails;
			while (rs.next()) {
				triggerDetails = new TriggerLogVO();
				triggerDetails.setTriggerId(rs.getInt(1));
				triggerDetails.setStartTime(rs.getTimestamp(2));
				result.add(triggerDetails);
			}

		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		return result;
	}
}
