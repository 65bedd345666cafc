/*
 * Stores queued messages per agent in one table. insert gives each row an id from a data source
 * sequence and the database's current time. getNotifications reads one agent's rows in priority
 * order, then creation order, up to a limit. The delete methods remove a single row or all of an
 * agent's rows. Each method uses the caller's connection, closes its statement in finally, and
 * wraps any Throwable in DAOException.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AgentNotificationDAOImpl {
	private static final String TABLE = "dpa_agent_notification";
	/**
	 * Column order fixes the index order that currentRowToVO reads. The trailing "from" is
	 * completed by the table name.
	 */
	private static final String SELECT_CLAUSE = "select notif_id, agent_id, created_on, priority, message, send_when_disabled from";

	protected static List<AgentNotificationVO> getNotifications(Connection connection, int agentId, boolean forDisabledAgent, int max) throws DAOException {
		List<AgentNotificationVO> result = new ArrayList<>(25);
		PreparedStatement pStmt = null;

		try {
			String query = SELECT_CLAUSE + " " + TABLE + " where agent_id = ? ";

			if (forDisabledAgent) {
				query += "and send_when_disabled = '1' ";
			}

			// Lower priority numbers come first; ties go to the oldest row.
			query += "order by priority asc, created_on asc";

			pStmt = connection.prepareStatement(query);
			pStmt.setInt(1, agentId);

			ResultSet rs = pStmt.executeQuery();
			int current = 0;

			// The limit is checked after each add. With max 3, at most three rows come back. With
			// max 0 or below, one row still comes back whenever any exists.
			do {
				if (!rs.next()) { break; }
				result.add(currentRowToVO(rs));
			} while (++current < max);

			return result;
		} catch (Throwable exc) {
			throw new DAOException(exc);
		} finally {
			RDBMSDataSource.closeStatement(pStmt);
		}
	}

	protected static void insert(Connection connection, AgentNotificationVO notification) throws DAOException {
		PreparedStatement pStmt = null;

		try {
			int index = 0;
			pStmt = connection.prepareStatement("insert into " + TABLE + "(notif_id, agent_id, created_on, priority, message, send_when_disabled) values(?, ?, current_timestamp, ?, ?, ?)");

			long id = RDBMSDataSource.getNextLongForAgentNotification();
			pStmt.setLong(++index, id);
			pStmt.setInt(++index, notification.getAgentId());
			pStmt.setInt(++index, notification.getPriority());
			// The message is stored as raw bytes, exactly as the object holds it.
			pStmt.setBytes(++index, notification.getMessage());
			pStmt.setString(++index, RDBMSUtilities.getBooleanAsString(notification.isSendWhenDisabled()));

			pStmt.executeUpdate();
		} catch (Throwable exc) {
			throw new DAOException(exc.getMessage(), exc);
		} finally {
			RDBMSDataSource.closeStatement(pStmt);
		}
	}

	protected static void delete(Connection connection, long id) throws DAOException {
		PreparedStatement pStmt = null;

		try {
			int index = 0;
			pStmt = connection.prepareStatement("delete from " + TABLE + " where notif_id=?");
			pStmt.setLong(++index, id);

			pStmt.executeUpdate();
		} catch (Throwable exc) {
			throw new DAOException(exc.getMessage(), exc);
		} finally {
			RDBMSDataSource.closeStatement(pStmt);
		}
	}

	protected static void deleteAgentNotifications(Connection connection, int agentId) throws DAOException {
		PreparedStatement pStmt = null;

		try {
			int index = 0;
			pStmt = connection.prepareStatement("delete from " + TABLE + " where agent_id=?");
			pStmt.setInt(++index, agentId);

			pStmt.executeUpdate();
		} catch (Throwable exc) {
			throw new DAOException(exc.getMessage(), exc);
		} finally {
			RDBMSDataSource.closeStatement(pStmt);
		}
	}

	/**
	 * Reads columns by position in SELECT_CLAUSE order and expects the cursor to be on a row
	 * already.
	 */
	protected static AgentNotificationVO currentRowToVO(ResultSet rs) throws DAOException, IOException {
		try {
			AgentNotificationVO vo = new AgentNotificationVO();
			int index = 0;

			vo.setId(rs.getLong(++index));
			vo.setAgentId(rs.getInt(++index));
			vo.setCreatedOn(rs.getTimestamp(++index));
			vo.setPriority(rs.getInt(++index));
			vo.setMessage(rs.getBytes(++index));
			vo.setSendWhenDisabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));

			return vo;
		} catch (SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
	}
}
