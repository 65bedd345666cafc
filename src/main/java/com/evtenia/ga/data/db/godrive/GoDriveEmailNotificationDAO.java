/*
 * Static entry points for notification rows, all delegating to GoDriveEmailNotificationDAOImpl on
 * a connection the caller supplies and keeps ownership of. No connection is opened or closed here.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class GoDriveEmailNotificationDAO {

	public static int insertNotification(Connection con, GoDriveEmailNotificationVO ob) throws DAOException {
		return GoDriveEmailNotificationDAOImpl.insertNotification(con, ob);
		
	}
	
	public static List<GoDriveEmailNotificationVO> getNotifications(Connection con) throws DAOException {
		return GoDriveEmailNotificationDAOImpl.getNotifications(con);
		
	}
	
	public static int deleteNotifications(Connection con, List<Integer> notificationIds) throws DAOException{
		return GoDriveEmailNotificationDAOImpl.deleteNotifications(con, notificationIds);
	}
	
	/**
	 * Wraps the single id in a one-element list so it goes through the batch delete. It returns 1
	 * if the row existed and 0 otherwise.
	 */
	public static int deleteNotification(Connection con, int notificationId) throws DAOException{
		List<Integer> nts = new ArrayList<Integer>();
		nts.add(notificationId);
		return GoDriveEmailNotificationDAOImpl.deleteNotifications(con, nts);
	}

}
