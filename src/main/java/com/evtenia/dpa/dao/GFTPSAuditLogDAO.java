/*
 * Contract for FTPS audit records: insert, purge by cutoff, reads before a date or by tracking id
 * paged by startRow and maxRows, and details by event id. For indexing, getUnindexedLogs yields a
 * result context, currentRowToJobVO maps each current row, and updateIndexedStatus or resetIndexed
 * then mark records using the Connection the caller passes in.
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

public interface GFTPSAuditLogDAO
{
	public long insert(GFTPSAuditLogVO auditLogVO) throws DAOException;
	public int purge(Timestamp expirationDate) throws DAOException;

	public ResultSetContext getAuditLogsBeforeDate(Timestamp expirationDate);
	public GFTPSAuditLogVO getDetails(String eventId) throws DAOException;
	public List<GFTPSAuditLogVO> searchByTrackingId(String trackingId, Timestamp expirationDate, int startRow, int maxRows) throws DAOException;

	public ResultSetContext getUnindexedLogs();
	public GFTPSAuditLogVO currentRowToJobVO(ResultSet rs) throws DAOException;
	public void updateIndexedStatus(Connection conn, List<AuditRecordID> recordIds, AuditLogIndexStatus status) throws DAOException;
	public void resetIndexed(Connection conn) throws DAOException;

	public int getAuditLogCountByDomain(Connection conn, DomainVO domain) throws DAOException;
}
