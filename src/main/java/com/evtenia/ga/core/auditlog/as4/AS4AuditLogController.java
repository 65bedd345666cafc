/*
 * Runs AS4 audit log reads and writes against connections from RDBMSDataSource. Each method
 * releases its connection in a finally block, except getAuditLogsBeforeDate, which leaves it with
 * the returned context. A full record is assembled from the main DAO row plus its file entries and
 * messaging part, loaded through the two worker classes on the same connection. Searches count
 * first and then correct the requested offset before fetching one page. Inserts write the main
 * row, the files and the messaging part on one connection, commit once at the end, and roll back
 * on DAOException.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASPartData;
import com.evtenia.ga.core.auditlog.AuditLogSearchRequest;
import com.evtenia.ga.core.auditlog.AuditLogSearchResults;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AS4AuditLogController {

	/**
	 * Loads one event by id, then attaches its files and messaging part using the event id of the
	 * loaded record.
	 */
	protected static AS4AuditLogVO getDetails(long eventId) throws DAOException {
		Connection conn = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			AS4AuditLogVO auditLog = AS4AuditLogDAO.getDetails(conn,eventId);
			
			auditLog.setFiles(AS4AuditLogFileWorker.getFiles(conn,auditLog.getEventId()));

			ASPartData part = AS4AuditLogMessagingWorker.getDetails(conn,auditLog.getEventId());
			
			auditLog.setMessagingPart(part);
			
			return(auditLog);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static int getAuditLogCount(List<BaseFilter> filters,List<DomainVO> domains) throws DAOException {
		Connection conn = null;
		
		try {
			conn = RDBMSDataSource.getConnection();

			return(AS4AuditLogDAO.getAuditLogCount(conn,filters,domains));			
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Returns a page of records together with the full match count. The count runs before the page
	 * query so that the offset can be corrected against it.
	 */
	protected static AuditLogSearchResults getAuditLogs(AuditLogSearchRequest searchRequest) throws DAOException {
		Connection conn = null;
		List<AuditLogVO> auditLogs = new ArrayList<AuditLogVO>();
		int count = 0;
		
		try {
			conn = RDBMSDataSource.getConnection();
			count = AS4AuditLogDAO.getAuditLogCount(conn,searchRequest.getFilters(),searchRequest.getDomains());
			//Determine the proper offset based on the total record count.
			int firstRecord = searchRequest.getOffset();
			// The corrected offset is kept in firstRecord and used by the page query below.
			firstRecord = LazyDataUtilities.determineProperOffset(count,searchRequest.getItemsPerPage(),firstRecord);

			// Replaces the empty list built above. When nothing matches, this empty list is
			// returned with count 0, so callers never receive null.
			auditLogs = new ArrayList<AuditLogVO>(100);

			// With no matches, the page query, association flags and per-record lookups are all
			// skipped.
			if(count > 0) {
				auditLogs = AS4AuditLogDAO.getAuditLogs(
						conn,searchRequest.getFilters(),
						searchRequest.getDomains(),
						firstRecord,
						searchRequest.getItemsPerPage(),searchRequest.getSortColumn(),
						searchRequest.getSortOrder());

				//Check to see if a trigger or content scan is associated with each audit record.
				if(searchRequest.isLoadAssociations()) {
					AuditLogDAO.setTriggerAssociatedFlag(conn,auditLogs);
					AuditLogDAO.setContentScanAssociatedFlag(conn,auditLogs);
				}
				// Each record is cast to AS4AuditLogVO, so the DAO must return that subtype. Every
				// record costs two more worker calls, so a page of N records adds 2N lookups.
				for(AuditLogVO auditLog : auditLogs) {
					AS4AuditLogVO as4AuditLog = (AS4AuditLogVO)auditLog;
					as4AuditLog.setFiles(AS4AuditLogFileWorker.getFiles(conn,as4AuditLog.getEventId()));
					ASPartData part = AS4AuditLogMessagingWorker.getDetails(conn,as4AuditLog.getEventId());					
					as4AuditLog.setMessagingPart(part);
				}
			}
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		
		// Built after the connection has been released. count is the total across all pages.
		return(new AuditLogSearchResults(auditLogs,count));
	}

	/**
	 * Writes the event and its children as one unit of work on a single connection.
	 */
	protected static void insert(AS4AuditLogVO auditLog) throws DAOException {
		Connection conn = null;
		
		try {
			// Opened with false, and this method then calls commit and rollback itself.
			conn = RDBMSDataSource.getConnection(false);
			
			AS4AuditLogDAO.insert(conn,auditLog);
			
			// Files and the messaging part are optional; null values are skipped rather than
			// written.
			if(auditLog.getFiles() != null) {
				for(ASFile file:auditLog.getFiles()) {
					AS4AuditLogFileWorker.insert(conn,file);
				}				
			}
			if(auditLog.getMessagingPart() != null) {
				AS4AuditLogMessagingWorker.insert(conn,auditLog.getMessagingPart());
			}
			
			RDBMSDataSource.commit(conn);
		} catch(DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw(e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * The connection is passed to the DAO and is not closed here. Any DAOException is recorded in
	 * the returned context for the caller to inspect.
	 */
	protected static ResultSetContext getAuditLogsBeforeDate(Timestamp beforeDate) {
		// Pre-built so that setException has an object to hold the error if getConnection or the
		// DAO throws before rsc is reassigned.
		ResultSetContext rsc = new ResultSetContext();

		try {
			rsc = AS4AuditLogDAO.getAuditLogsBeforeDate(RDBMSDataSource.getConnection(),beforeDate);			
		} catch(DAOException e) {
			rsc.setException(e);
		}
		
		return(rsc);
	}

	protected static int purge(Timestamp beforeDate) throws DAOException {
		Connection conn = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			
			return(AS4AuditLogDAO.purge(conn,beforeDate));
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static List<AS4AuditLogVO> searchByTrackingId(String trackingId,Timestamp startDate,int first, int max) throws DAOException {
		Connection conn = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			
			return(AS4AuditLogDAO.searchByTrackingId(trackingId,startDate,first,max));
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}		
	}	
}
