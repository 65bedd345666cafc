/*
 * Thin pass-throughs to AgentNotificationDAO that use the caller's connection, so each insert or
 * delete runs inside whatever transaction the caller holds, and the caller closes the connection.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.agent.AgentNotificationDAO;
import com.evtenia.ga.data.agent.AgentNotificationVO;

import java.sql.Connection;

public class AgentNotificationWorker {

	public static void addNotification(Connection conn, AgentNotificationVO notification) throws DAOException {
		AgentNotificationDAO.insert(conn, notification);
	}
	
	protected static void deleteAgentNotifications(Connection conn, int agentId) throws DAOException {
		AgentNotificationDAO.deleteAgentNotifications(conn, agentId);
	}
}
