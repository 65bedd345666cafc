package com.evtenia.ga.core.auditlog.contentscan;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogVO;
import com.evtenia.ga.service.shared.SharedServiceFactory;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Delegate class which handles the conversion between value object and
 * business entity for the antivirus audit logs.  
 * 
 *
 */
public class AntivirusAuditLogDelegate {
	
	/**
 	 * Get the scan log entries for the given event.
 	 * 
 	 * @param eventId  the event id of the scan to get the log information for
 	 * @return returns the log entries of the event
 	 * @throws DAOException if a database exception occurs
 	 */
 	protected static List<AntivirusAuditLogBE> getLogs(long eventId) throws DAOException {
 		// Each value object is mapped one by one, so every entry triggers its own domain lookup.
 		return SharedServiceFactory.getAntivirusAuditLogService().getLogs(eventId)
				.stream().map(AntivirusAuditLogDelegate::mapToBE).collect(Collectors.toList());
 	}

	/**
	 * Get the details of a single scanned file.
	 *
	 * @param eventId the event id of the scan
	 * @param fileId the unique file ID within the event
	 * @return returns the log details of the scanned file
	 * @throws DAOException if a database exception occurs
	 */
	protected static AntivirusAuditLogBE getDetails(long eventId, short fileId) throws DAOException {
		return AntivirusAuditLogDelegate.mapToBE(SharedServiceFactory.getAntivirusAuditLogService()
				.getDetails(eventId, fileId));
	}
 	
	/** Gets the audit logs based on the filters specified in the request.
	 * 
	 * @param request the request with filters to search for audit log data
	 * @return the audit log search results
	 * @throws DAOException when a database/DAO exception occurs
	 */
	protected static GenericSearchResults<AntivirusAuditLogBE> search(FilterRequest request) throws DAOException {
		GenericSearchResults<AntivirusAuditLogVO> logs = SharedServiceFactory.getAntivirusAuditLogService().search(request);

		// Only the current page of results is converted; the total count is carried over
		// separately below.
		List<AntivirusAuditLogBE> be = logs.getResults()
				.stream().map(AntivirusAuditLogDelegate::mapToBE).collect(Collectors.toList());
		
		return new GenericSearchResults<AntivirusAuditLogBE>(logs.getTotalRecords(), be);
	}
	
	/** Get all audit logs before the given date
	 *
     * @param dateLimit  the date when the data will get archived
     * @return the set of context objects that can be used to retrieve the rows
     */
	protected static ResultSetContext getAuditLogsBeforeDate(Timestamp dateLimit) {
		return SharedServiceFactory.getAntivirusAuditLogService().getLogsBeforeDate(dateLimit);
	}
	
	/**
	 * Purges audit logs older than the specified time.
     * 
     * @param dateLimit  the date when the data will get purged
	 * @return the number of records purged
	 * @throws DAOException if a database exception occurs
	 */
	protected static int purge(Timestamp dateLimit) throws DAOException {
		return SharedServiceFactory.getAntivirusAuditLogService().purgeLogs(dateLimit);
	}
	
	/**
	 * Validates the audit log record.
	 *
     * @param aBE  the values for the log to validate
   	 * @return true if the log is valid, false otherwise
	 */
	protected static boolean isValid(AntivirusAuditLogBE aBE) {
		return SharedServiceFactory.getAntivirusAuditLogService()
				.isValid(AntivirusAuditLogDelegate.mapToVO(aBE));
	}
	
	/** Maps the value object to the corresponding business entity (which contains the value object and additional info).
	 * 
	 * @param vo the value object to map
	 * @return the corresponding business entity object for the value object
	 */
	private static AntivirusAuditLogBE mapToBE(AntivirusAuditLogVO vo) {
		AntivirusAuditLogBE be = new AntivirusAuditLogBE(vo);
		// Resolved on every mapping, so a bulk search performs a domain lookup per row.
		be.setDomain(DomainWorker.getDomain(vo.getDomainId()));
		
		// Both checks are needed because either the scan info or its response may be absent; the
		// response is then left null on the entity.
		if ((vo.getScanInfo() != null) && (vo.getScanInfo().getResponse() != null)) {
			// This assumes that a present response always has a non-null header list; a null list
			// would throw here.
			List<AntivirusHeaderBE> headers = vo.getScanInfo().getResponse().getIcapHeaders().stream()
						.map(h -> new AntivirusHeaderBE(h.getName(), h.getValue())).collect(Collectors.toList());
			
			AntivirusResponseBE response = new AntivirusResponseBE(headers);
			be.setResponse(response);
		}
		
		return be;
	}

	/** Maps the business entity to the corresponding value object.
	 * 
	 * @param be the business entity 
	 * @return the corresponding value object for the business entity object
	 */
	private static AntivirusAuditLogVO mapToVO(AntivirusAuditLogBE be) {
		// Returns the same object the entity wraps, not a copy, so changes made to it show through
		// the entity.
		return be.getVO();
	}
}
