/*
 * Static database helpers for agent notifications. Each database method opens its own connection
 * from RDBMSDataSource and delegates to the DAO or the worker. Any Throwable is wrapped in a
 * DAOException carrying the same message, and the connection is closed in finally. Adding a
 * notification also signals the system dispatcher once the connection is released. The two message
 * methods turn request messages into bytes and back through AgentWorker and do not touch the
 * database.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.data.agent.AgentNotificationDAO;
import com.evtenia.ga.data.agent.AgentNotificationVO;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public class AgentNotificationController {
	
	/**
	 * The agent id, the service flag and the row limit go unchanged to the DAO query.
	 */
	protected static List<AgentNotificationVO> getNotifications(int agentId, boolean serviceNotification, int limit) throws DAOException {
		Connection conn = null;

		try {
			conn = RDBMSDataSource.getConnection();
			return AgentNotificationDAO.getNotifications(conn, agentId, serviceNotification, limit);
		} catch (Throwable t) {
			// Runtime errors become this checked type too, so callers handle one exception type;
			// the original Throwable stays attached as the cause.
			throw new DAOException(t.getMessage() , t);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static void addNotification(AgentNotificationVO notification) throws DAOException {
		Connection conn = null;

		try {
			conn = RDBMSDataSource.getConnection();
			// The insert goes through the worker, which accepts a caller-owned connection; this
			// method still owns and closes the connection.
			AgentNotificationWorker.addNotification(conn, notification);

		} catch (Throwable t) {
			throw new DAOException(t.getMessage() , t);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		
		// Reached only when the insert succeeded, because an exception in the try leaves the
		// method first; it also runs after the connection is closed.
		SystemWorkerDispatcher.agentNotification();
	}

	protected static void delete(long id) throws DAOException {
		Connection conn = null;

		try {
			conn = RDBMSDataSource.getConnection();
			AgentNotificationDAO.delete(conn, id);
		} catch (Throwable t) {
			throw new DAOException(t.getMessage() , t);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static void deleteAgentNotifications(int agentId) throws DAOException {
		Connection conn = null;

		try {
			conn = RDBMSDataSource.getConnection();
			AgentNotificationDAO.deleteAgentNotifications(conn, agentId);
		} catch (Throwable t) {
			throw new DAOException(t.getMessage() , t);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Pairs with getRequestMessage, so bytes produced here can be read back into a request
	 * message.
	 */
	protected static byte[] getRequestMessageBytes(AbstractRequestMessage requestMessage) {
		return AgentWorker.getRequestMessageBytes(requestMessage);
	}

	protected static AbstractRequestMessage getRequestMessage(byte[] content) throws IOException {
		return AgentWorker.getRequestMessage(content);
	}
	
}
