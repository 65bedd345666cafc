/*
 * Persistence contract for trigger execution log rows. Rows are inserted, updated, purged given a
 * Timestamp, and read by event id, by trigger id within a date range, or as the most recent rows
 * filtered by status codes and domains. It also maps a ResultSet row to a TriggerLogVO, keeps
 * per-record index status for audit log indexing, and counts rows per domain.
 */
package com.evtenia.dpa.dao;

import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

public abstract interface TriggerLogDAO
{
    public abstract void insert( final TriggerLogVO vo ) throws DAOException;
    
    public abstract void update( final TriggerLogVO vo ) throws DAOException;
    
    public abstract int purge( final Timestamp date ) throws DAOException;
    
    public abstract List<TriggerLogVO> getDetails( final String eventId ) throws DAOException;
    
    public abstract List<TriggerLogVO> getRecentTriggers(int limit, String[] statuses, List<DomainVO> domains) throws DAOException;
    
    public abstract TriggerLogVO currentRowToJobVO(ResultSet rs) throws DAOException;
    
    /**
     * updateIndexedStatus and resetIndexed run on the caller's Connection and take AuditRecordID
     * values rather than TriggerLogVO objects.
     */
    public abstract void updateIndexedStatus(Connection conn, List<AuditRecordID> recordIds, AuditLogIndexStatus indexStatus) throws DAOException;
    
    public abstract void resetIndexed(Connection conn) throws DAOException;
    
    public abstract int getAuditLogCountByDomain(Connection conn, DomainVO domainVO) throws DAOException;
    
    /**
     * statuses filters on status codes, as in getRecentTriggers; unlike that method, no domains
     * are taken.
     */
    public abstract List<TriggerLogVO> getDetailsByTriggerId(Connection conn, int triggerId, Timestamp startDate, Timestamp endDate, String[] statuses) throws DAOException;
}
