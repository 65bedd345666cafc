/*
 * Contract for FTP audit records: insert, purge by cutoff, reads before a date or by tracking id
 * with startRow and maxRows paging, and details by event id. Indexing runs in steps:
 * getUnindexedLogs yields a result context, currentRowToJobVO maps its current row, then
 * updateIndexedStatus or resetIndexed mark records on the caller's Connection.
 */
package com.evtenia.dpa.dao;

import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

public interface GFTPAuditLogDAO
{
	public long insert(GFTPAuditLogVO auditLogVO) throws DAOException;
	public int purge(Timestamp expirationDate) throws DAOException;

	public ResultSetContext getAuditLogsBeforeDate(Timestamp expirationDate);
	public GFTPAuditLogVO getDetails(String eventId) throws DAOException;
	public List<GFTPAuditLogVO> searchByTrackingId(String trackingId, Timestamp expirationDate, int startRow, int maxRows) throws DAOException;

	public ResultSetContext getUnindexedLogs();
	public GFTPAuditLogVO currentRowToJobVO(ResultSet rs) throws DAOException;
	public void updateIndexedStatus(Connection conn, List<AuditRecordID> recordIds, AuditLogIndexStatus status) throws DAOException;
	public void resetIndexed(Connection conn) throws DAOException;

	public int getAuditLogCountByDomain(Connection conn, DomainVO domain) throws DAOException;
}
