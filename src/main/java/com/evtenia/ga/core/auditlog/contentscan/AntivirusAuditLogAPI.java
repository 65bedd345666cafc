package com.evtenia.ga.core.auditlog.contentscan;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;

import java.sql.Timestamp;
import java.util.List;

/**
 * The API for audit log information for the Content Scanning (antivirus) service. 
 * 
 * This class provides a convenience API that other code can call instead of
 * having to reference the corresponding Delegate directly or having to
 * instantiate other objects to get access to the API.
 *
 */
public class AntivirusAuditLogAPI {
	/**
	 * Get the scan log entries for the given event.
	 * 
	 * @param eventId  the event id of the scan to get the log information for
	 * @return returns the log entries of the event
	 * @throws DAOException if a database exception occurs
	 */
	public static List<AntivirusAuditLogBE> getLogs(long eventId) throws DAOException {
		// Each entry comes back wrapped as a business entity with its domain details resolved, so
		// callers never see the raw value object.
		return AntivirusAuditLogDelegate.getLogs(eventId);
	}

	/**
	 * Get the details of a single scanned file.
	 *
	 * @param eventId  the event id of the scan to get the log information for
	 * @param fileId  the unique file ID within the event of the scan to get the log information for
	 * @return returns the log details of the scanned file
	 * @throws DAOException if a database exception occurs
	 */
	public static AntivirusAuditLogBE getDetails(long eventId, short fileId) throws DAOException {
		// The file ID is a short and only unique within the event, so both values are needed to
		// identify one scanned file.
		return AntivirusAuditLogDelegate.getDetails(eventId, fileId);
	}
	
	/**
	 * Gets the antivirus audit logs based on the filters specified in the request.
	 * 
	 * @param request the request with filters to search for audit log data
	 * @return the audit log search results
	 * @throws DAOException when a database/DAO exception occurs
	 */
	public static GenericSearchResults<AntivirusAuditLogBE> getAuditLogs(FilterRequest request) throws DAOException {
		// The total record count is passed through unchanged from the service, so paging stays
		// correct even though only one page of results is mapped.
		return AntivirusAuditLogDelegate.search(request);
	}

	/**
	 * Get all audit logs before the given date
	 *
     * @param dateLimit  the date when the data will get archived
     * @return the set of context objects that can be used to retrieve the rows
     */
	public static ResultSetContext getAuditLogsBeforeDate(Timestamp dateLimit) {
		// Unlike the other calls this declares no DAOException; the returned context is used to
		// read the rows to be archived.
		return AntivirusAuditLogDelegate.getAuditLogsBeforeDate(dateLimit);
	}
	
	/**
	 * Purges audit logs older than the specified time.
     * 
     * @param dateLimit  the date when the data will get purged
	 * @return the number of records purged
	 * @throws DAOException if a database exception occurs
	 */
	public static int purge(Timestamp dateLimit) throws DAOException {
		// Purge and archive take the same kind of cut-off, so archiving with a date before purging
		// with that same date keeps the two sets aligned.
		return AntivirusAuditLogDelegate.purge(dateLimit);
	}
	
	/**
	 * Validates the audit log record.
	 *
     * @param be  the values for the log to validate
   	 * @return true if the log is valid, false otherwise
	 */
	public static boolean isValid(AntivirusAuditLogBE be) {
		// Validation runs against the wrapped value object, so the domain and response attached to
		// the entity play no part in it.
		return AntivirusAuditLogDelegate.isValid(be);
	}
}
