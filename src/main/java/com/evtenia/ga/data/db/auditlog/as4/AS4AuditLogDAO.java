/*
 * Static entry point for AS4 audit log storage. Each method forwards its arguments unchanged to
 * the same-named static method of AS4AuditLogDAOImpl and returns that result, so any change in
 * behavior belongs in that class. The methods cover querying (details, counts, paged lists,
 * tracking-id search), writing (insert, purge) and index bookkeeping (unindexed counts and pages,
 * status updates, reset).
 */
package com.evtenia.ga.data.db.auditlog.as4;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public class AS4AuditLogDAO 
{
	public static AS4AuditLogVO getDetails(Connection conn,long id) throws DAOException{
		return AS4AuditLogDAOImpl.getDetails(conn, id);
	}
	
	public static int getAuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> avDomains) throws DAOException{
		return AS4AuditLogDAOImpl.getAuditLogCount(conn, filters, avDomains);
	}
	
	/**
	 * Takes the same filters and avDomains as getAuditLogCount, plus startIndex and pageSize for
	 * paging and sortColumn with sort for ordering.
	 */
	public static List<AuditLogVO> getAuditLogs(Connection conn, List<BaseFilter> filters,List<DomainVO> avDomains,
			int startIndex,int pageSize, String sortColumn, SortOrder sort) throws DAOException{
		return AS4AuditLogDAOImpl.getAuditLogs(conn, filters, avDomains, startIndex, pageSize, sortColumn, sort);
	}
	
	public static void insert(Connection conn,AS4AuditLogVO jfEvent) throws DAOException{
		AS4AuditLogDAOImpl.insert(conn, jfEvent);	
	}
	
	/**
	 * The consumer should get the resultset and loop with next to read more records.
	 * @param before get record before this date
	 */
	public static ResultSetContext getAuditLogsBeforeDate(Connection conn,Timestamp before){
		// Unlike its neighbours it declares no checked exception, which means the delegate it
		// calls declares none either.
		return AS4AuditLogDAOImpl.getAuditLogsBeforeDate(conn, before);
	}
	
	public static int purge(Connection conn,Timestamp purgeUptoDate) throws DAOException{
		return AS4AuditLogDAOImpl.purge(conn, purgeUptoDate);
	}
	
	public static int getUnindexedLogCount(Connection conn) throws DAOException{
		return AS4AuditLogDAOImpl.getUnindexedLogCount(conn);
	}
	
	/**
	 * Returns the generic IndexLogVO type rather than AS4AuditLogVO; start and limit page through
	 * the unindexed records.
	 */
	public static List<IndexLogVO> getUnindexedLogs(Connection conn,int start, int limit) throws DAOException{
		return AS4AuditLogDAOImpl.getUnindexedLogs(conn, start, limit);
	}
	
	public static void resetIndex(Connection conn) throws DAOException{
		AS4AuditLogDAOImpl.resetIndex(conn);
	}
	
	/**
	 * The whole list of record ids is handed to the delegate in one call, so several records get
	 * the same status together.
	 */
	public static void updateIndexedStatus(Connection conn,List<AuditRecordID> recordIds,AuditLogIndexStatus status) throws DAOException{
		AS4AuditLogDAOImpl.updateIndexedStatus(conn, recordIds, status);
	}
	
	/**
	 * Takes no connection, unlike the other methods. minDate and the paging arguments
	 * are passed through for paging through matches.
	 */
	public static List<AS4AuditLogVO> searchByTrackingId(String trackingId,Timestamp minDate,int start,int limit) throws DAOException{
		return AS4AuditLogDAOImpl.searchByTrackingId(trackingId, minDate, start, limit);
	}	
	
}
