package com.evtenia.ga.core.auditlog.eventfilter;

import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.listeners.AuditLogFilter;

import java.util.List;

/** API which is responsible for managing audit log event filters.
 * 
 *
 */
public class AuditLogEventFilterAPI {
	/** Save the provided audit log event filter.
	 * 
	 * @param vo the audit log filter to save
	 * @param session the user session 
	 * @throws Exception
	 */
	public static void saveAuditLogEventFilter(AuditLogEventFilterVO vo, UserSession session) throws Exception {
		// The filter cache is refreshed only once the save has committed.
		AuditLogEventFilterController.saveAuditLogEventFilter(vo, session);
	}

	/** Delete the provided audit log event filter.
	 * 
	 * @param vo the audit log filter to delete
	 * @param session the user session 
	 * @throws DAOException
	 */
	public static void deleteAuditLogEventFilter(AuditLogEventFilterVO vo, UserSession session) throws DAOException {
		// The delete and its admin log entry commit together, and the cache is refreshed
		// afterwards.
		AuditLogEventFilterController.deleteAuditLogEventFilter(vo, session);
	}
	
	/** Retrieves all persisted audit log event filters.
	 * 
	 * @return list of persisted audit log event filters
	 * @throws DAOException
	 */
	public static List<AuditLogEventFilterVO> getAuditLogEventFilters() throws DAOException {
		return AuditLogEventFilterController.getAuditLogEventFilters();
	}
	
	/** Returns all audit log filters that are stored in cache for the given event type.
	 * 
	 * @param eventTypeId audit log event type id
	 * @return list of cached audit log filters, or null if there are none for the event type
	 */
	public static List<AuditLogFilter> getFilters(int eventTypeId) {
		// Loads the cache on first use, so the first caller may take a database hit.
		return AuditLogEventFilterController.getFilters(eventTypeId);
	}
	
	/** Refreshes the in memory cache with audit log filter information.
	 * 
	 * @param session the user session 
	 * @throws DAOException
	 */
	public static void refreshCache(UserSession session) throws DAOException {
		// The session is not used; the cache is rebuilt from the database either way.
		AuditLogEventFilterController.refreshCache();
	}
}
