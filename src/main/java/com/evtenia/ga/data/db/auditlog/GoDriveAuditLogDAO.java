/*
 * Exposes GoDrive audit-log operations as static methods that forward their arguments unchanged,
 * database work to GoDriveAuditLogDBImpl and Lucene index work to GoDriveAuditLogIndexImpl. It
 * holds no state and opens, commits or closes nothing. The caller therefore owns the Connection or
 * IndexReader and sets transaction boundaries around each call.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.SortField;

public class GoDriveAuditLogDAO {

    public static void insertLog(Connection con, GoDriveAuditDataVO vo) throws DAOException {

        GoDriveAuditLogDBImpl.insertLog(con, vo);
    }

    public static List<GoDriveAuditDataVO> getLogsForGoDriveIndex(Connection con, int begin, int row) throws DAOException {

        return GoDriveAuditLogDBImpl.getLogsForGoDriveIndex(con, begin, row);
    }

    /**
     * Marking a row indexed and marking it failed are separate updates keyed by entryId; each
     * returns the implementation's int result unchanged.
     */
    public static int updateLogAsIndexedForGoDrive(Connection con, long entryId) throws DAOException {

        return GoDriveAuditLogDBImpl.updateLogAsIndexedForGoDrive(con, entryId);
    }

    public static int updateLogAsFailedForGoDrive(Connection con, long entryId) throws DAOException {

        return GoDriveAuditLogDBImpl.updateLogAsFailedForGoDrive(con, entryId);
    }

    /**
     * Returns the count from getLogCountForGlobalIndex, the global-index backlog, while
     * getUnindexedGoDriveLogCount below gives the GoDrive-index one.
     */
    public static int getUnindexedLogCount(Connection con) throws DAOException {
        return GoDriveAuditLogDBImpl.getLogCountForGlobalIndex(con);
    }

    public static int getUnindexedGoDriveLogCount(Connection con) throws DAOException {
        return GoDriveAuditLogDBImpl.getLogCountForGoDriveIndex(con);
    }

    /**
     * Rows come back typed as the IndexLogVO interface, which GoDriveAuditDataVO implements, so
     * they can sit alongside other log types.
     */
    public static List<IndexLogVO> getLogsForGlobalIndex(Connection con, int begin, int row) throws DAOException {
        return GoDriveAuditLogDBImpl.getLogsForGlobalIndex(con, begin, row);
    }

    public static int updateGlobalIndexedStatus(Connection con, List<AuditRecordID> entryIds, AuditLogIndexStatus status) throws DAOException {

        return GoDriveAuditLogDBImpl.updateGlobalIndexedStatus(con, entryIds, status);
    }

    public static GoDriveAuditDataVO currentRowToVO(ResultSet rs) throws DAOException {

        return GoDriveAuditLogDBImpl.currentRowToVO(rs);
    }

    /**
     * Takes a GoDriveAuditLogVO, not the raw GoDriveAuditDataVO row, and writes it through the
     * supplied IndexWriterWrapper, which the caller manages.
     */
    public static void indexRecord(IndexWriterWrapper wrapper, GoDriveAuditLogVO vo) throws DAOException {

        GoDriveAuditLogIndexImpl.indexRecordToGoDrive(wrapper, vo);
    }

    /**
     * Declares ParseException as well as IOException and DAOException, so callers passing keyword
     * text must handle query-syntax errors.
     */
    public static IndexSearchResult basicSearch(IndexReader indexReader, String keywords, Date startDate, Date endDate, int begin, int row, SortField sortField,
                                                List<DomainVO> accessedDomains) throws IOException, DAOException, ParseException {

        return GoDriveAuditLogIndexImpl.basicSearch(indexReader, keywords, startDate, endDate, begin, row, sortField, accessedDomains);
    }

    /**
     * Every criterion is passed through as given. userNameOperation controls how userName is compared.
     */
    public static IndexSearchResult advancedSearch(IndexReader indexReader, Date startDate, Date endDate, Long eventId, String eventType, String userName, RDBMSUtilities.SQLOperator userNameOperation, Boolean successful, String systemName,
                                                   String path, String sessionId, String deviceId, String localIp, String remoteIp, int begin, int row, SortField sortField, List<DomainVO> accessedDomains)
            throws IOException, DAOException, ParseException {

        // Forwards all eighteen arguments by position; several are adjacent Strings, so a
        // reordering in either signature would still compile and swap criteria silently.
        return GoDriveAuditLogIndexImpl.advancedSearch(indexReader, startDate, endDate, eventId, eventType, userName, userNameOperation, successful, systemName, path, sessionId, deviceId, localIp, remoteIp, begin,
                row, sortField, accessedDomains);
    }

    /**
     * Unlike the other searches, this one takes the time range as two long values, scopes results
     * by a WebUserVO and file types rather than a domain list, and does not declare
     * ParseException.
     */
    public static IndexSearchResult activitySearch(IndexReader indexReader, long start, long end, WebUserVO user, String[] fileTypes, int begin, int row , SortField sortField)
            throws DAOException, IOException {

        return GoDriveAuditLogIndexImpl.activitySearch(indexReader, start, end, user, fileTypes, begin, row, sortField);
    }

    public static void resetIndexedForGlobal(Connection con) throws DAOException {

        GoDriveAuditLogDBImpl.resetIndexedForGlobal(con);
    }

    public static void resetIndexedForGoDrive(Connection con) throws DAOException {

        GoDriveAuditLogDBImpl.resetIndexedForGoDrive(con);
    }

    /**
     * Nothing here ties this call to deleteRecords or getAuditLogsBeforeDate, so the caller must
     * pass each of them a consistent expiration cutoff.
     */
    public static List<Long> getIdsToArchive(Connection con, Timestamp expiration) throws DAOException {

        return GoDriveAuditLogDBImpl.getIdsToArchive(con, expiration);
    }

    public static int deleteRecords(Connection con, Timestamp expiration) throws DAOException {

        return GoDriveAuditLogDBImpl.deleteRecords(con, expiration);
    }

    public static ResultSetContext getAuditLogsBeforeDate(Connection con, Timestamp expiration) {

        return GoDriveAuditLogDBImpl.getAuditLogsBeforeDate(con, expiration);
    }

    public static int getAuditLogCountByDomain(Connection con, DomainVO domain) throws DAOException {
        return GoDriveAuditLogDBImpl.getAuditLogCountByDomain(con, domain);
    }
}
