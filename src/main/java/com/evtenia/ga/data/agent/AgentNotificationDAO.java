/*
 * Public static entry points for agent notifications. Each one passes the caller's connection and
 * its arguments unchanged to AgentNotificationDAOImpl.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class AgentNotificationDAO {
	/**
	 * max caps how many notifications come back. forDisabledAgent keeps only those flagged to be
	 * sent while the agent is disabled.
	 */
	public static List<AgentNotificationVO> getNotifications(Connection connection, int agentId, boolean forDisabledAgent, int max) throws DAOException {
		return AgentNotificationDAOImpl.getNotifications(connection, agentId, forDisabledAgent, max);
	}

	public static void insert(Connection connection, AgentNotificationVO notification) throws DAOException {
		AgentNotificationDAOImpl.insert(connection, notification);
	}

	public static void delete(Connection connection, long id) throws DAOException {
		AgentNotificationDAOImpl.delete(connection, id);
	}

	public static void deleteAgentNotifications(Connection connection, int agentId) throws DAOException {
		AgentNotificationDAOImpl.deleteAgentNotifications(connection, agentId);
	}
}
