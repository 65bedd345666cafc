/*
 * Public static entry points for storing alert notification settings. Each method hands the
 * caller's JDBC connection to the matching protected method in AlertNotificationDAOImpl and lets
 * its DAOException through. Opening, committing and closing the connection stay with the caller.
 */
package com.evtenia.ga.data.db.alert;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;
import java.util.Optional;

public class AlertNotificationDAO {

	public static void updateNotification(Connection connection, AlertNotificationVO alert, int compId) throws DAOException {
		// try insert
		if (alert.getComponentId() == 0) {
			alert.setComponentId(compId);
			AlertNotificationDAOImpl.insertNotification(connection, alert);
		}
		// else udpate
		else {
			AlertNotificationDAOImpl.updateNotification(connection, alert);
		}
	}
	public static void deleteNotifications(Connection connection, int compId, AlertComponentType type) throws DAOException {
		AlertNotificationDAOImpl.deleteNotifications(connection, compId, type);
	}

	public static List<AlertNotificationVO> getNotifications(Connection connection, int compId, AlertComponentType type) throws DAOException {
		return AlertNotificationDAOImpl.getNotifications(connection, compId, type);
	}

	public static Optional<AlertNotificationVO> findNotification(Connection connection, int compId, int compType, int compAlertType) throws DAOException {
		return AlertNotificationDAOImpl.findNotification(connection, compId, compType, compAlertType);
	}


	/**
	 * Returns settings made on the agent itself together with those made on any group the agent
	 * belongs to.
	 */
	public static List<AlertNotificationVO> getConsolidatedNotificationsForAgent(Connection connection, int agentId, AlertType type) throws DAOException {
		return AlertNotificationDAOImpl.getConsolidatedNotificationsForAgent(connection, agentId, type);
	}
}
