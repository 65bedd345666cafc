/*
 * Public static entry point for AS4 audit log operations. Each method forwards unchanged to
 * AS4AuditLogController, whose methods are protected and so reachable from outside this package
 * only through here. The controller opens and releases the database connection for every call
 * except getAuditLogsBeforeDate.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.auditlog.AuditLogSearchRequest;
import com.evtenia.ga.core.auditlog.AuditLogSearchResults;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Timestamp;
import java.util.List;

public class AS4AuditLogAPI {
	
	public static AS4AuditLogVO getDetails(long eventId) throws DAOException {
		return(AS4AuditLogController.getDetails(eventId));
	}
	
	public static int getAuditLogCount(List<BaseFilter> filters,List<DomainVO> domains) throws DAOException {
		return(AS4AuditLogController.getAuditLogCount(filters,domains));
	}
	
	public static AuditLogSearchResults getAuditLogs(AuditLogSearchRequest searchRequest) throws DAOException {
		return(AS4AuditLogController.getAuditLogs(searchRequest));
	}
	
	public static void insert(AS4AuditLogVO auditLog) throws DAOException {
		AS4AuditLogController.insert(auditLog);
	}
	
	/**
	 * Declares no checked exception. A DAOException raised in the controller is stored in the
	 * returned context instead of thrown.
	 */
	public static ResultSetContext getAuditLogsBeforeDate(Timestamp beforeDate) {
		return(AS4AuditLogController.getAuditLogsBeforeDate(beforeDate));
	}

	public static int purge(Timestamp beforeDate) throws DAOException {
		return(AS4AuditLogController.purge(beforeDate));
	}
	
	public static List<AS4AuditLogVO> searchByTrackingId(String trackingId,Timestamp startDate,int first, int max) throws DAOException {
		return(AS4AuditLogController.searchByTrackingId(trackingId,startDate,first,max));
	}

}
