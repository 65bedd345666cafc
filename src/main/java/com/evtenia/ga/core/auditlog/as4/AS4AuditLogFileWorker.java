/*
 * Forwards reads and writes of an audit event's file entries to AS4AuditLogFileDAO. It uses a
 * connection supplied by the caller, who owns that connection and any transaction on it.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogFileDAO;

import java.sql.Connection;
import java.util.List;

public class AS4AuditLogFileWorker {

	public static List<ASFile> getFiles(Connection conn, long eventId) throws DAOException {
		return(AS4AuditLogFileDAO.getFiles(conn,eventId));
	}
	
	public static void insert(Connection conn, ASFile asFile) throws DAOException {
		AS4AuditLogFileDAO.insert(conn,asFile);
	}
}
