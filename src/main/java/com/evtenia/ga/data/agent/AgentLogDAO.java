/*
 * Public static entry points for agent log and alert storage. Each method passes the caller's
 * connection and its arguments unchanged to the same-named method of AgentLogDAOImpl and returns
 * that method's result. None of these methods opens a connection of its own.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public class AgentLogDAO {
	public static void insertLog(Connection connection, AgentLogVO log) throws DAOException {
		AgentLogDAOImpl.insertLog(connection, log);
	}

	/**
	 * Each inner list holds the alerts of one agent, in event time order.
	 */
	public static List<List<AgentAlertVO>> getAgentAlerts(Connection connection) throws DAOException {
		return AgentLogDAOImpl.getAgentAlerts(connection);
	}

	public static void updateLogsAsSent(Connection connection, List<AgentLogVO> logs) throws DAOException {
		AgentLogDAOImpl.updateLogsAsSent(connection, logs);
	}

	public static void updateAlertsAsSent(Connection connection, List<Long> alerts) throws DAOException {
		AgentLogDAOImpl.updateAlertsAsSent(connection, alerts);
	}

	public static void insertAgentAlert(Connection connection, long eventId, int offlineThreshold) throws DAOException {
		AgentLogDAOImpl.insertAgentAlert(connection, eventId, offlineThreshold);
	}

	public static void deleteAlerts(Connection connection, List<Long> alerts) throws DAOException {
		AgentLogDAOImpl.deleteAlerts(connection, alerts);
	}

	public static int purge(Connection connection, Timestamp from) throws DAOException {
		return AgentLogDAOImpl.purge(connection, from);
	}
}
