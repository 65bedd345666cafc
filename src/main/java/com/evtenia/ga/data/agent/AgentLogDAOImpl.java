/*
 * Works on two tables: agent log events, and alerts tied to those events by event id. insertLog
 * takes the event id from a data source sequence and stamps the row with the database's current
 * time and an unsent flag; insertAgentAlert then attaches an alert to such an id. getAgentAlerts
 * joins the two tables and groups the rows by agent. The update methods set the sent flag for
 * batches of ids, and deleteAlerts and purge remove rows. Each method prepares its own statement
 * on the caller's connection, closes it in finally, and wraps SQLException in DAOException.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.agent.AgentEventType;
import com.evtenia.ga.core.domain.DomainWorker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AgentLogDAOImpl {
	private static final String LOG_TABLE_NAME = "dpa_agent_log";
	private static final String ALERT_TABLE_NAME = "dpa_agent_alert";
	/**
	 * Column order must match the placeholder order in insertLog. event_time is filled by
	 * current_timestamp, so seven parameters fill these eight columns.
	 */
	private static final String LOG_COLUMNS = "event_id, event_time, event_type, agent_id, agent_name, domain_id, system_name, alert_sent";

	protected static void insertLog(Connection connection, AgentLogVO log) throws DAOException {
		PreparedStatement pStatement = null;

		try {
			long eventId = RDBMSDataSource.getNextLongForAgentLog();
			// The id is written back into the passed object before the insert runs, so the caller
			// can reuse it, for example in insertAgentAlert. It stays set even if the insert then
			// fails.
			log.setEventId(eventId);

			StringBuilder sql = new StringBuilder();
			sql.append("insert into ").append(LOG_TABLE_NAME).append("(").append(LOG_COLUMNS).append(") ").append("values(?,current_timestamp,?,?,?,?,?,?)");

			int pIndex = 0;
			pStatement = connection.prepareStatement(sql.toString());

			pStatement.setLong(++pIndex, eventId);
			pStatement.setInt(++pIndex, log.getEventType().getCode());
			pStatement.setInt(++pIndex, log.getAgentId());
			pStatement.setString(++pIndex, log.getAgentName());
			pStatement.setInt(++pIndex, log.getDomain().getId());
			pStatement.setString(++pIndex, log.getSystemName());
			// New log rows start unsent; updateLogsAsSent later sets the flag to "1".
			pStatement.setString(++pIndex, "0");

			pStatement.executeUpdate();
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.close(pStatement);
		}
	}

	protected static List<List<AgentAlertVO>> getAgentAlerts(Connection connection) throws DAOException {
		PreparedStatement pStmt = null;

		try {
			String query = "";
			query += "select ";
			query += "log.event_id, log.event_time, log.event_type, log.agent_id, log.agent_name, log.domain_id, alert.offline_threshold, alert.alert_sent ";
			query += "from " + LOG_TABLE_NAME + " log inner join " + ALERT_TABLE_NAME + " alert ";
			query += "on log.event_id=alert.event_id ";
			// Sorting by agent first lets the loop below group the rows in a single pass. Without
			// it, one agent's rows could be split across several inner lists.
			query += " order by log.agent_id asc, log.event_time asc";

			pStmt = connection.prepareStatement(query);
			ResultSet rSet = pStmt.executeQuery();

			// 0 marks "no current agent", so the first row always opens a new group.
			int agentId = 0;
			List<AgentAlertVO> entries = null;
			List<List<AgentAlertVO>> result = new ArrayList<>();

			while(rSet.next()) {
				AgentAlertVO entry = new AgentAlertVO();
				int index = 0;

				entry.setEventId(rSet.getLong(++index));
				entry.setEventTime(rSet.getTimestamp(++index));
				entry.setEventType(AgentEventType.parse(rSet.getInt(++index)));
				entry.setAgentId(rSet.getInt(++index));
				entry.setAgentName(rSet.getString(++index));
				entry.setDomain(DomainWorker.getDomain(rSet.getInt(++index)));
				entry.setOfflineThreshold(rSet.getInt(++index));
				entry.setAlertSent(RDBMSUtilities.getStringAsBoolean(rSet.getString(++index)));

				// A change of agent id starts a new inner list. For example, rows for agents 3, 3,
				// 7 give [[3,3],[7]].
				if (agentId != entry.getAgentId()) {
					entries = new ArrayList<AgentAlertVO>();
					agentId = entry.getAgentId();
					result.add(entries);
				}

				entries.add(entry);
			}

			return result;
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.close(pStmt);
		}
	}

	protected static void updateLogsAsSent(Connection connection, List<AgentLogVO> entries) throws DAOException {
		PreparedStatement pStmt = null;

		// An empty list returns early because the IN clause would otherwise be built with no
		// placeholders, which is not valid SQL.
		if (entries.size() == 0) {
			return;
		}

		try {
			int index = 0;
			String query = "update " + LOG_TABLE_NAME + " set alert_sent=? where event_id in (";

			// Adds one placeholder per entry: three entries give "in (?,?,?)". The ids bind from
			// index 2 because index 1 holds the flag.
			for (index = 0; index < entries.size(); index++) {
				if (index > 0) {
					query += ",";
				}
				query += "?";
			}

			query += ")";

			index = 0;
			pStmt = connection.prepareStatement(query);

			// The flag is bound first because "alert_sent=?" comes before the IN placeholders.
			pStmt.setString(++index, "1");

			for (AgentLogVO item : entries) {
				pStmt.setLong(++index, item.getEventId());
			}

			pStmt.executeUpdate();
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.close(pStmt);
		}
	}

	protected static void updateAlertsAsSent(Connection connection, List<Long> eventIds) throws DAOException {
		PreparedStatement pStmt = null;

		if (eventIds.size() == 0) {
			return;
		}

		try {
			int index = 0;
			// Same pattern as updateLogsAsSent, but on the alert table, whose rows are keyed by
			// the log event id they belong to.
			String query = "update " + ALERT_TABLE_NAME + " set alert_sent=? where event_id in (";

			for (index = 0; index < eventIds.size(); index++) {
				if (index > 0) {
					query += ",";
				}
				query += "?";
			}

			query += ")";

			index = 0;
			pStmt = connection.prepareStatement(query);

			pStmt.setString(++index, "1");

			for (long eventId : eventIds) {
				pStmt.setLong(++index, eventId);
			}

			pStmt.executeUpdate();
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.close(pStmt);
		}
	}

	protected static void insertAgentAlert(Connection connection, long eventId, int offlineThreshold) throws DAOException {
		PreparedStatement pStatement = null;

		try {
			String sql = "";
			sql += "insert into " + ALERT_TABLE_NAME + " (event_id, offline_threshold, alert_sent) ";
			sql += "values(?,?,?)";

			int pIndex = 0;
			pStatement = connection.prepareStatement(sql.toString());

			pStatement.setLong(++pIndex, eventId);
			pStatement.setInt(++pIndex, offlineThreshold);
			// Alerts start unsent until updateAlertsAsSent marks them.
			pStatement.setString(++pIndex, "0");

			pStatement.executeUpdate();
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.close(pStatement);
		}
	}

	protected static void deleteAlerts(Connection connection, List<Long> eventIds) throws DAOException {
		// Null and empty mean different things here. An empty list deletes nothing and returns.
		// Null leaves out the WHERE clause, so every alert row is deleted.
		if (eventIds != null && eventIds.size() == 0) {
			return;
		}

		PreparedStatement pStmt = null;

		try {
			String query = "delete from " + ALERT_TABLE_NAME;

			if (eventIds != null) {
				query += " where event_id in (";

				for (int index = 0; index < eventIds.size(); index++) {
					if (index > 0) {
						query += ",";
					}
					query += "?";
				}
				query += ") ";
			}

			pStmt = connection.prepareStatement(query);

			// Binds parameters only when the IN clause was built, so the parameter count always
			// matches the placeholders.
			if (eventIds != null) {
				int index = 0;

				for (long eventId : eventIds) {
					pStmt.setLong(++index, eventId);
				}
			}

			pStmt.executeUpdate();
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.close(pStmt);
		}
	}

	protected static int purge(Connection connection, Timestamp from) throws DAOException {
		PreparedStatement pStmt = null;
		
		try {
			// The strict less-than keeps rows stamped exactly at "from". The return value is the
			// number of rows the driver reports as deleted.
			pStmt = connection.prepareStatement("delete from " + LOG_TABLE_NAME + " where event_time<?");
			
			int index = 0;
			pStmt.setTimestamp(++index, from);
			
			return pStmt.executeUpdate();
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.close(pStmt);
		}
	}
}
