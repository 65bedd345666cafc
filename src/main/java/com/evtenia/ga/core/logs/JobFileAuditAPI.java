/*
 * Static entry point for job file audit records. Each method passes its arguments unchanged to the
 * matching JobFileAuditController method and returns that result, or lets its exceptions through.
 * Together they cover logging a record, reading one by id, purging or archiving by a cutoff date,
 * listing recent file activity, and searching.
 */
package com.evtenia.ga.core.logs;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.auditlogs.JobFileAuditLogSearchRequest;
import com.evtenia.ga.ui.admin.auditlogs.JobFileAuditLogSearchResults;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class JobFileAuditAPI 
{

	public static void logEvent(UserSession session,JobFileEventVO auditRecord) throws DAOException
	{
		JobFileAuditController.logEvent(session,auditRecord);
	}
	
	public static JobFileEventVO getDetails(UserSession session,long auditRecordId) throws DAOException
	{
		return JobFileAuditController.getDetails(session,auditRecordId);
	}
	
	public static int purgeFileAudits(UserSession session,Timestamp cutoffDate) throws DAOException
	{
		return JobFileAuditController.purgeFileAudits(session,cutoffDate);		
	}

	public static File archiveJobFiles(UserSession session,Timestamp cutoffDate) throws DAOException, IOException, SQLException
	{
		return JobFileAuditController.archiveJobFiles(session, cutoffDate);
	}

	/**
	 * This is the only method here that declares no checked exceptions, so failures reach callers
	 * only as unchecked exceptions. maxRows and the filter lists go to the controller unchecked.
	 */
	public static List<GlobalLogIndexVO> getRecentFileActivity(List<GlobalIndexModule> modules, List<GlobalIndexSeverity> severities, int maxRows,List<DomainVO> domainsFilter)
	{
		return JobFileAuditController.getRecentFileActivity(modules,severities,maxRows,domainsFilter);
	}

	/**
	 * The request object passes through whole; any paging or filtering it carries is applied by
	 * the controller.
	 */
	public static JobFileAuditLogSearchResults search(JobFileAuditLogSearchRequest request) throws DAOException
	{
		return JobFileAuditController.search(request);
	}
}
