package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerDetailLogDAO;
import com.evtenia.dpa.dao.TriggerDetailLogVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * TriggerDetailLogDAOImpl is an implementation of TriggerDetailLogDAO interface using
 * JDBC.
 * 
 * <p>
 *
 * @see TriggerDetailLogDAO
 * 
 */
public class TriggerDetailLogDAOImpl implements TriggerDetailLogDAO {

	/**
	 * 
	 * The one per run-time instance of this class to be used for
	 * all method invocations.
	 * 
	 */
	private static TriggerDetailLogDAOImpl instance = null;

	/**
	 * 
	 * This method is used to get instance of this class.
	 * 
	 * @return TriggerDetailLogDAO
	 * 
	 */
	public static synchronized TriggerDetailLogDAO getInstance() {
		// The method is already synchronized, so the inner check adds no further protection.
		if (instance == null) {
			synchronized (TriggerDetailLogDAOImpl.class) {
				if (instance == null) {
					instance = new TriggerDetailLogDAOImpl();
				}
			}
		}
		return (instance);
	}

	/**
	 * 
	 * @see TriggerDetailLogDAO#insert(TriggerDetailLogVO)
	 * 
	 */
	@Override
	public void insert(TriggerDetailLogVO vo) throws DAOException {

		Connection conn = null;
		PreparedStatement pstmt = null;

		String query = "insert into dpa_trigger_log_detail" +
				"(trg_event_id, trg_id, log_time, severity, remarks, checksum) " +
				"values(?, ?, ?, ?, ?, ?)";

		try {
			conn = RDBMSDataSource.getConnection();
			pstmt = conn.prepareStatement(query);

			// Reserve a placeholder
			int placeholder = 0;

			pstmt.setLong(++placeholder, vo.getEventId());
			pstmt.setInt(++placeholder, vo.getTriggerId());
			pstmt.setTimestamp(++placeholder, vo.getLogTime());
			// Severity is a single character stored as a one-character string.
			pstmt.setString(++placeholder, String.valueOf(vo.getSeverity()));

			// Remarks are cut to 256 characters
			pstmt.setString(++placeholder, StringUtilities.chop(vo.getRemarks(), 256));

			// Set the checksum generated for this VO
			pstmt.setString(++placeholder, vo.generateChecksum());

			pstmt.executeUpdate();

		} catch (SQLException e) {
			// Integrity violations such as a duplicate key are raised as DataIntegrityException so
			// callers can treat them apart from other failures.
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw (new DataIntegrityException(e));
			} else {
				throw (new DAOException(e));
			}
		} catch (Throwable e) {
			throw (new DAOException(e));
		} finally {
			RDBMSDataSource.close(conn, pstmt);
		}
	}

	/**
	 * 
	 * @see TriggerDetailLogDAO#getDetails(long, int)
	 * 
	 */
	@Override
	public List<TriggerDetailLogVO> getDetails(long eventId, int ruleId) throws DAOException {

		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			// The connection is opened here and closed in finally; the overload only closes its
			// own statement.
			return (getDetails(conn, eventId, ruleId));
		} catch (Throwable e) {
			throw (new DAOException(e.getMessage(), e));
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * 
	 * @see TriggerDetailLogDAO#getDetails(Connection, long, int)
	 * 
	 */
	@Override
	public List<TriggerDetailLogVO> getDetails(Connection conn, long eventId, int ruleId) 
			throws DAOException {

		Statement stmt = null;
		try {
			// The helper hands back an open result set; its statement is recovered so it can be
			// closed in finally.
			ResultSet results = getDetailsResultSet(conn, eventId, ruleId);
			stmt = results.getStatement();
			conn = stmt.getConnection(); // The value is not used afterwards.
			
			List<TriggerDetailLogVO> list = new ArrayList<TriggerDetailLogVO>();
			TriggerDetailLogVO vo;
			int columnIndex = 0;

			while (results.next()) {
				columnIndex = 0;
				vo = new TriggerDetailLogVO();
				vo.setEventId(results.getLong(++columnIndex));
				vo.setTriggerId(results.getInt(++columnIndex));
				vo.setLogTime(results.getTimestamp(++columnIndex));
				// Assumes severity is never null or empty; either would throw and surface as a
				// DAOException.
				vo.setSeverity(results.getString(++columnIndex).charAt(0));
				vo.setRemarks(results.getString(++columnIndex));
				vo.setChecksum(results.getString(++columnIndex));
				list.add(vo);
			}

			return (list);
		} catch (Throwable e) {
			throw (new DAOException(e.getMessage(), e));
		} finally {
			// Only the statement is closed; the connection stays open for the caller who passed it
			// in.
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * 
	 * Returns a ResultSet containing detail logs of the specified parameters.
	 * 
	 * <p>
	 * 
	 * It MUST be closed appropriately.
	 * 
	 * @param	conn		A java.sql.Connection object to database.
	 * @param	eventId		A long value that identifies the event.
	 * @param	ruleId		An integer value that identifies a trigger.
	 * @return	ResultSet
	 * 
	 */
	private ResultSet getDetailsResultSet(Connection conn, long eventId, int ruleId) 
			throws DAOException {

		ResultSet results = null;
		try {
			String query = "select trg_event_id, trg_id, log_time, severity, remarks, checksum" +
					" from dpa_trigger_log_detail where trg_event_id=? and trg_id=?";

			// Not closed here on purpose: the caller must close it through the result set's
			// getStatement.
			PreparedStatement pstmt = conn.prepareStatement(query);

			int placeholder = 0;
			pstmt.setLong(++placeholder, eventId);
			pstmt.setInt(++placeholder, ruleId);

			results = pstmt.executeQuery();
			return (results);
		} catch (Throwable e) {
			throw (new DAOException(e.getMessage(), e));
		}
	}
}
