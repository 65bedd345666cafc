package com.evtenia.dpa.dao;

import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.ghttps.as.ASMDN;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

/**
 * Stores and reads the audit log of AS2 messages, with their files, headers and receipts (MDNs),
 * and keeps track of which records the log index holds.
 */
public interface AS2AuditLogDAO
{
	public ResultSetContext getAuditLogsBeforeDate(Timestamp timestamp);

	/**
	 * Returns how many records were removed.
	 */
	public int purge(Timestamp timestamp) throws DAOException;

	public void insert(AS2AuditLogVO vo) throws DAOException;

	public AS2AuditLogVO currentRowToJobVO(ResultSet rs, boolean includesMDN) throws DAOException;

	public AS2AuditLogVO getDetails(long eventID) throws DAOException;

	/**
	 * The same lookup as getDetails(long), run on a connection that the caller supplies and owns.
	 */
	public AS2AuditLogVO getDetails(Connection conn, long eventID) throws DAOException;

	public long getEventId(String messageId) throws DAOException;

	public ASMDN getMdn(long eventID) throws DAOException;

	public void updateMdnSent(AS2AuditLogVO vo) throws DAOException;

	/**
	 * startIndex and maxn select one page of the matching records.
	 */
	public List<AS2AuditLogVO> searchByTrackingId(String trackingID, Timestamp startDate, int startIndex, int maxn) throws DAOException;

	/**
	 * The records that the log index does not hold yet, as an open result set.
	 */
	public ResultSetContext getUnindexedLogs();

	/**
	 * Runs on the caller's connection, so the change belongs to the caller's transaction.
	 */
	public void updateIndexedStatus(Connection conn,List<AuditRecordID> entries,AuditLogIndexStatus status) throws DAOException;

	public void resetIndexed(Connection conn) throws DAOException;

	public int getAuditLogCountByDomain(Connection conn,DomainVO domain) throws DAOException;
}
