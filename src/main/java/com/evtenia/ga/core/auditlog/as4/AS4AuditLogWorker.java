/*
 * Supports indexing of AS4 audit logs on a connection the caller supplies and manages. A caller
 * can reset the index state, count unindexed logs, and fetch a page of them filled in with their
 * files and messaging parts. It then records the resulting index status for a set of record ids.
 * Only the fetch step adds logic beyond the DAO call.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as.ASPartData;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;

import java.sql.Connection;
import java.util.List;

public class AS4AuditLogWorker {
	
	public static void resetIndex(Connection conn) throws DAOException {
		AS4AuditLogDAO.resetIndex(conn);	
	}

	public static int getUnindexedLogCount(Connection conn) throws DAOException {
		return(AS4AuditLogDAO.getUnindexedLogCount(conn));
	}
	
	/**
	 * Returns up to maxRecords unindexed logs starting at firstRecord. Each entry is cast to
	 * AS4AuditLogVO and completed with two more lookups, one for files and one for the messaging
	 * part.
	 */
	public static List<IndexLogVO> getUnindexedLogs(Connection conn,int firstRecord,int maxRecords) throws DAOException {
		List<IndexLogVO> auditRecords = AS4AuditLogDAO.getUnindexedLogs(conn,firstRecord,maxRecords);
		
		for(IndexLogVO auditRecord : auditRecords) {
			AS4AuditLogVO auditLog = (AS4AuditLogVO)auditRecord;
			auditLog.setFiles(AS4AuditLogFileWorker.getFiles(conn,auditLog.getEventId()));
			ASPartData part = AS4AuditLogMessagingWorker.getDetails(conn,auditLog.getEventId());					
			auditLog.setMessagingPart(part);
		}
		return(auditRecords);
	}

	public static void updateIndexedStatus(Connection conn, List<AuditRecordID> auditRecords,AuditLogIndexStatus indexStatus) throws DAOException {
		AS4AuditLogDAO.updateIndexedStatus(conn,auditRecords,indexStatus);		
	}
}
