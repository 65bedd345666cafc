/*
 * Contract for HTTPS audit records: insert, purge by cutoff, delete by record or by an array of
 * record ids, and reads by tracking id with paging or by package, optionally narrowed to one file
 * or one recipient. Indexing goes through getUnindexedLogs, then currentRowToJobVO for each row,
 * then updateIndexedStatus or resetIndexed on the caller's Connection.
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

public interface GHTTPSAuditLogDAO
{
	public int purge(Timestamp expirationDate) throws DAOException;
	public int delete(GHTTPSAuditLogVO auditLogVO) throws DAOException;
	/**
	 * Takes record ids as long values, the same type that insert returns.
	 */
	public int delete(long[] recordIds) throws DAOException;
	public long insert(GHTTPSAuditLogVO auditLogVO) throws DAOException;

	public ResultSetContext getAuditLogsBeforeDate(Timestamp expirationDate);
	public GHTTPSAuditLogVO getDetails(String trackingId) throws DAOException;
	public List<GHTTPSAuditLogVO> searchByTrackingId(String trackingId, Timestamp expirationDate, int startRow, int maxRows) throws DAOException;
	public List<GHTTPSAuditLogVO> searchByPackageId(String packageId) throws DAOException;
	public List<GHTTPSAuditLogVO> searchByPackageIdByFile(String packageId, String filename) throws DAOException;
	public List<GHTTPSAuditLogVO> searchByPackageIdByRecipient(String packageId, String recipient) throws DAOException;

	/**
	 * Unlike most methods here it declares no DAOException, so only unchecked exceptions can
	 * escape it.
	 */
	public ResultSetContext getUnindexedLogs();
	public GHTTPSAuditLogVO currentRowToJobVO(ResultSet rs) throws DAOException;
	public void updateIndexedStatus(Connection conn, List<AuditRecordID> recordIds, AuditLogIndexStatus status) throws DAOException;
	public void resetIndexed(Connection conn) throws DAOException;

	public int getAuditLogCountByDomain(Connection conn, DomainVO domain) throws DAOException;
}
