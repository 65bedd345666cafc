/*
 * Static front for the job-file audit table: each method passes its arguments straight to the
 * matching method of JobFileAuditDAOImpl and returns its result, so callers use this class while
 * most Impl methods stay protected. No state is held here. Every call works on the Connection the
 * caller passes in, and the caller keeps ownership of it, including commit and close.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

public class JobFileAuditDAO
{
	/**
	 * The returned list is also the column order that currentRowToEventVO reads by position, so a
	 * query selecting it can be fed to that method row by row.
	 */
	public static String getColumns()
	{
		return JobFileAuditDAOImpl.COLUMNS;
	}

	public static int searchCount(Connection conn, List<BaseFilter> filters, List<DomainVO> domainViews) throws DAOException
	{
		return JobFileAuditDAOImpl.searchCount(conn, filters, domainViews);
	}

	public static List<JobFileEventVO> search(Connection conn, List<BaseFilter> filters, List<DomainVO> domainViews, int start, int count, String order, SortOrder sortDirection) throws DAOException
	{
		return JobFileAuditDAOImpl.search(conn, filters, domainViews, start, count, order, sortDirection);
	}

	/**
	 * The event is changed in place: it receives its new event id, shortened host names and a
	 * default protocol where none was set.
	 */
	public static void insertEvent(Connection conn, JobFileEventVO data) throws DAOException
	{
		JobFileAuditDAOImpl.insertEvent(conn, data);
	}

	public static JobFileEventVO getDetails(Connection conn, long eventId) throws DAOException
	{
		return JobFileAuditDAOImpl.getDetails(conn, eventId);
	}

	public static int getJobFileCount(Connection connection, Timestamp start, Timestamp end) throws DAOException
	{
		return JobFileAuditDAOImpl.getJobFileCount(connection, start, end);
	}

	public static int purgeFileAudits(Connection connection, Timestamp preTimestamp) throws DAOException
	{
		return JobFileAuditDAOImpl.purgeFileAudits(connection, preTimestamp);
	}

    public static List<IndexLogVO> getUnindexedLogs(Connection conn, int startRowIndex, int count) throws DAOException {
        return JobFileAuditDAOImpl.getUnindexedLogs(conn, startRowIndex, count);
    }

	/**
	 * Failures are not thrown here. They come back inside the returned context, which also holds
	 * the open statement and result set.
	 */
	public static ResultSetContext getAuditLogsBeforeDate(Connection conn, Timestamp timestamp)
	{
		return JobFileAuditDAOImpl.getAuditLogsBeforeDate(conn, timestamp);
	}

	public static JobFileEventVO currentRowToEventVO(ResultSet rs) throws DAOException
	{
		return JobFileAuditDAOImpl.currentRowToEventVO(rs);
	}
	
    public static void updateIndexedStatus(Connection conn, List<AuditRecordID> manifest, AuditLogIndexStatus indexStatus) throws DAOException {
        JobFileAuditDAOImpl.updateIndexedStatus(conn, manifest, indexStatus);
    }

    public static void resetIndexed(Connection connection) throws DAOException {
        JobFileAuditDAOImpl.resetIndexed(connection);
    } 

	public static int getAuditLogCountByDomain(Connection conn, DomainVO domainVO) throws DAOException
	{
		return JobFileAuditDAOImpl.getAuditLogCountByDomain(conn, domainVO);
	}

    public static int getUnindexedLogCount(Connection conn) throws DAOException {
        return JobFileAuditDAOImpl.getUnindexedLogCount(conn);
    }

}
