/*
 * Public entry point for GoFast audit log storage, in which each static method passes its
 * arguments straight to the same-named method of GoFastAuditLogDAOImpl and returns its result
 * unchanged. It covers insert, purge, statistics, detail and tracking-id lookups, per-domain
 * counts and the unindexed-row workflow, with no state or logic of its own.
 */
package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.j2ee.forms.AuditLogStatistics;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

public class GoFastAuditLogDAO {
    /**
     * Unlike the other methods, this declares no DAOException.
     */
    public static ResultSetContext getAuditLogsBeforeDate(Connection theCon, Timestamp theTS) {
        return GoFastAuditLogDAOImpl.getAuditLogsBeforeDate(theCon, theTS);
    }

    public static long insert(Connection connection, GoFastAuditLogVO log) throws DAOException {
        return GoFastAuditLogDAOImpl.insert(connection, log);
    }

    public static int purge(Connection connection, Timestamp ts) throws DAOException {
        return GoFastAuditLogDAOImpl.purge(connection, ts);
    }

    public static AuditLogStatistics getStats(Connection connection, Timestamp start, Timestamp end) throws DAOException {
        return GoFastAuditLogDAOImpl.getStats(connection, start, end);
    }

    public static GoFastAuditLogVO getDetails(Connection connection, String uid) throws DAOException {
        return GoFastAuditLogDAOImpl.getDetails(connection, uid);
    }

    /**
     * Offset and limit are passed through for the implementation to page the matches.
     */
    public static List<AuditLogVO> searchByTrackingId(Connection connection, String trackingID, Timestamp createTimst, int offset, int limit) throws DAOException {
        return GoFastAuditLogDAOImpl.searchByTrackingId(connection, trackingID, createTimst, offset, limit);
    }

    public static int getUnindexedLogCount(Connection connection) throws DAOException {
        return GoFastAuditLogDAOImpl.getUnindexedLogCount(connection);
    }

    public static List<IndexLogVO> getUnindexedLogs(Connection connection, int offset, int limit) throws DAOException {
        return GoFastAuditLogDAOImpl.getUnindexedLogs(connection, offset, limit);
    }

    public static void updateIndexedStatus(Connection connection, List<AuditRecordID> theIDs, AuditLogIndexStatus indexedStatus)
        throws DAOException {
        GoFastAuditLogDAOImpl.updateIndexedStatus(connection, theIDs, indexedStatus);
    }

    /**
     * Takes only the connection, with no ids or time range, unlike updateIndexedStatus.
     */
    public static void resetIndexed(Connection theCon) throws DAOException {
        GoFastAuditLogDAOImpl.resetIndexed(theCon);
    }

    /**
     * Lets code that already holds a result set positioned on a row map it to a GoFast value
     * object without running a query here.
     */
    public static GoFastAuditLogVO currentRowToJobVO(java.sql.ResultSet rs) throws DAOException {
        return GoFastAuditLogDAOImpl.currentRowToJobVO(rs);
    }

    public static int getAuditLogCountByDomain(Connection con, DomainVO domain) throws DAOException {
        return GoFastAuditLogDAOImpl.getAuditLogCountByDomain(con, domain);
    }
}
