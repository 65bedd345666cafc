package com.evtenia.dpa.dao;

import com.evtenia.dpa.ghttps.as.ASMDN;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Stores and reads the audit log of received AS2 messages, with their files, headers and receipts.
 */
public interface AS2AuditLogDAO
{
	/**
	 * Deletes the records older than the given time; returns how many were deleted.
	 */
	public int purge(Timestamp timestamp) throws DAOException;

	public void insert(AS2AuditLogVO vo) throws DAOException;

	/**
	 * The record with its files and headers.
	 */
	public AS2AuditLogVO getDetails(long eventID) throws DAOException;

	/**
	 * The stored receipt of the message.
	 */
	public ASMDN getMdn(long eventID) throws DAOException;

	/**
	 * Records that the receipt was sent.
	 */
	public void updateMdnSent(AS2AuditLogVO vo) throws DAOException;

	/**
	 * The number of records of the domain.
	 */
	public int getAuditLogCountByDomain(Connection conn, DomainVO domain) throws DAOException;
}
