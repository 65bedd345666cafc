/*
 * Forwards reads and writes of an audit event's messaging part to AS4AuditLogMessagingDAO. The
 * caller supplies the connection and keeps control of committing and closing it.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as.ASPartData;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogMessagingDAO;

import java.sql.Connection;

public class AS4AuditLogMessagingWorker {

	public static ASPartData getDetails(Connection conn, long eventId) throws DAOException {
		return(AS4AuditLogMessagingDAO.getDetails(conn,eventId));
	}

	public static void insert(Connection conn, ASPartData partData) throws DAOException {
		AS4AuditLogMessagingDAO.insert(conn,partData);		
	}
}
