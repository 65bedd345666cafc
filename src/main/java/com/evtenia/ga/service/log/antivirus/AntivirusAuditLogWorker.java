package com.evtenia.ga.service.log.antivirus;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Antivirus audit log access for other parts of the server that work on their own connection:
 * the log index, domain deletion and the content scan links of other audit logs.
 */
public class AntivirusAuditLogWorker {

	/**
	 * The caller supplies the connection, and these methods only pass it on to the DAO.
	 */
	public static int getAuditLogCountByDomain(Connection conn, int domainId) throws DAOException {
		return AntivirusAuditLogDAOImpl.getAuditLogCountByDomain(conn, domainId);
	}

	/**
	 * Returns the number of scanned files per event id; events without scans are not in the map.
	 */
	public static Map<Long, Integer> getContentScanAssociations(Connection conn, long[] ids) throws DAOException {
		return AntivirusAuditLogDAOImpl.getContentScanAssociations(conn, ids);
	}

	public static int getUnindexedLogCount(Connection conn) throws DAOException {
		return AntivirusAuditLogDAOImpl.getUnindexedLogCount(conn);
	}

	/**
	 * Records come back as IndexLogVO, the type the log index works with.
	 */
	public static List<IndexLogVO> getUnindexedLogs(Connection conn, int offset, int limit) throws DAOException {
		return AntivirusAuditLogDAOImpl.getUnindexedLogs(conn, offset, limit);
	}

	/**
	 * Sets the given status on every listed record in one call.
	 */
	public static void updateIndexedStatus(Connection conn, List<AuditRecordID> ids, AuditLogIndexStatus status) throws DAOException {
		AntivirusAuditLogDAOImpl.updateIndexedStatus(conn, ids, status);
	}
}
