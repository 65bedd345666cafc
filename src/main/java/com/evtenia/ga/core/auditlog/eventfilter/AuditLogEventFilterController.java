package com.evtenia.ga.core.auditlog.eventfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.listeners.AuditLogFilter;
import com.evtenia.dpa.services.listeners.AuditLogFilterType;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogLogExemptionWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.auditlog.eventfilter.AuditLogEventFilterDAO;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Controller class for managing audit log event filters.
 * 
 *
 */
public class AuditLogEventFilterController {
	private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogEventFilterController.class);

	
	/** Save the provided audit log event filter.
	 * 
	 * @param vo the audit log filter to save
	 * @param session the user session 
	 * @throws Exception
	 */
	protected static void saveAuditLogEventFilter(AuditLogEventFilterVO vo, UserSession session) throws Exception {
		Connection c = null;
		try {
			c = RDBMSDataSource.getConnection(false);
			vo.setModifiedBy(session.getUserName());
			
			// An ID of zero or less marks a new filter; anything above that is treated as an
			// update to an existing row.
			if (vo.getFilterId() <= 0) {
				vo.setCreatedBy(session.getUserName());
				AuditLogEventFilterDAO.insert(c, vo);
				
				insertAdminLogLogExemptionEntry(session, c, AdminActionType.ADD, vo, null);
			}
			else {
				// The old state is read before the update so the admin log can record what
				// changed.
				AuditLogEventFilterVO filter = AuditLogEventFilterDAO.getAuditLogEventFiltersById(c, vo.getFilterId());
				AuditLogEventFilterDAO.update(c, vo);
				
				insertAdminLogLogExemptionEntry(session, c, AdminActionType.UPDATE, vo, filter);
			}
			
			// The filter change and its admin log entry commit or roll back as one transaction.
			RDBMSDataSource.commit(c);
		} catch (DAOException e) {
			// Only DAO failures are rolled back here; other exceptions leave the connection to be
			// closed without an explicit rollback.
			RDBMSDataSource.rollback(c);
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(c);
		}
		
		// Runs only after a successful commit, since an exception returns before reaching this
		// line.
		SystemWorkerDispatcher.refreshCache(CacheType.AUDIT_LOG_FILTERS);
	}
	
	/** Delete the provided audit log event filter.
	 * 
	 * @param vo the audit log filter to delete
	 * @param session the user session 
	 * @throws DAOException
	 */
	protected static void deleteAuditLogEventFilter(AuditLogEventFilterVO vo, UserSession session) throws DAOException {
		Connection c = null;
		try {
			c = RDBMSDataSource.getConnection(false);
			AuditLogEventFilterDAO.delete(c, vo.getFilterId());
			
			insertAdminLogLogExemptionEntry(session, c, AdminActionType.DELETE, vo, null);
			
			RDBMSDataSource.commit(c);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(c);
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(c);
		}
		
		SystemWorkerDispatcher.refreshCache(CacheType.AUDIT_LOG_FILTERS);
	}

	/** Retrieves all persisted audit log event filters.
	 * 
	 * @return list of persisted audit log event filters
	 * @throws DAOException
	 */
	protected static List<AuditLogEventFilterVO> getAuditLogEventFilters() throws DAOException {
		Connection c = null;
		List<AuditLogEventFilterVO> list = new ArrayList<AuditLogEventFilterVO>();
		
		try {
			c = RDBMSDataSource.getConnection();
			return AuditLogEventFilterDAO.getAuditLogEventFilters(c);
		} finally {
			RDBMSDataSource.closeConnection(c);
		}
	}

	
	/** Inserts the admin log event for the change in exemption. 
	 * 
	 * @param session the user session of the user making the change
	 * @param c the connection to use (to do all the changes in 1 transaction)
	 * @param actionType the action type performed
	 * @param newVo the value object added/changed/deleted
	 * @param oldVo the exemption that was modified (only applies for updates, null for add/delete)
	 * @throws DAOException
	 */
	protected static void insertAdminLogLogExemptionEntry(UserSession session, Connection c,  AdminActionType actionType,  AuditLogEventFilterVO newVo, AuditLogEventFilterVO oldVo) throws DAOException {
		List comparisonResult = null;
		
		if (actionType == AdminActionType.UPDATE) {
			// Field differences are worked out only for updates; add and delete log with no
			// comparison.
			comparisonResult = Comparator.compareLogExemptions(newVo, oldVo, session.getLocale());
		}
		
	    AdminLogLogExemptionWorker worker = new AdminLogLogExemptionWorker(actionType, newVo, session);
	    // Uses the caller's connection so the log entry belongs to the same transaction as the
	    // change.
	    worker.logEvent(c, comparisonResult, session.getLocale());		
	}
	
	/** Refreshes the in memory cache with audit log filter information.
	 */
	protected static void refreshCache() {
		// A failed database read gives back an empty or partial map, which then replaces the
		// cache.
		AuditLogEventFilterCache.getInstance().refresh(getPersistedAuditLogEventFilters());
	}
	
	/** Returns all audit log filters that are stored in cache for the given event type.
	 * 
	 * @param eventTypeId audit log event type id
	 * @return list of cached audit log filters, or null if there are none for the event type
	 */
	protected static List<AuditLogFilter> getFilters(int eventTypeId)  {
		List<AuditLogFilter> retVal = getAuditLogEventFilterCache().getFilters(eventTypeId);
		

		return retVal;
	}
	
	/** Returns the audit log filter cache, loading it first if it has not been loaded yet.
	 * 
	 * @return the audit log filter cache
	 */
	private static AuditLogEventFilterCache getAuditLogEventFilterCache() {
		// The check and the load are not atomic, so two threads may both load; the later refresh
		// simply wins.
		if (!AuditLogEventFilterCache.getInstance().isLoaded()) {
			AuditLogEventFilterCache.getInstance().refresh(getPersistedAuditLogEventFilters());
		}
		
		return AuditLogEventFilterCache.getInstance();
	}
	

	/** Retrieves all persisted audit log event filters, grouped by event type id.
	 * 
	 * @return map of event type id to the audit log filters for that event type
	 */
	private static Map<Integer, List<AuditLogFilter>> getPersistedAuditLogEventFilters() {
		// Keys are sorted by event type ID, and each event type keeps its filters in the order the
		// database returned them.
		Map<Integer, List<AuditLogFilter>> filters = Collections.synchronizedMap(new TreeMap<Integer, List<AuditLogFilter>>());
						
		try {
			List<AuditLogEventFilterVO> list = AuditLogEventFilterAPI.getAuditLogEventFilters();
			List<AuditLogFilter> filterList = null;
			
			for (AuditLogEventFilterVO auditLogFilterVO : list) {
				try {
					List<CIDR> ipList = new ArrayList<CIDR>();					
					//parse the string IP into the CIDR object
					
					if (auditLogFilterVO.getIpAddress() != null) {
						//each newline is another piece of the filter
						String[] lines = auditLogFilterVO.getIpAddress().split("\n");
						
						for (String ipString : lines) {
							//each comma is another range of IPs/host names
							String[] chunks =  ipString.split(",");
				
							for (String chunk : chunks) {
								chunk = chunk.trim();
								// Blank chunks, such as the one a trailing comma leaves, are
								// skipped.
								if (chunk.length() > 0) {
									ipList.addAll(CIDR.anyToCIDR(chunk));
								}
							}
						}
					}
					
					// The filter is built only after every address has parsed, so one bad entry
					// drops the whole filter.
					AuditLogFilter filter = new AuditLogFilter(auditLogFilterVO.getFilterName(), auditLogFilterVO.getServiceCode(), AuditLogFilterType.parse(auditLogFilterVO.getFilterType()), ipList);
					
					filterList = filters.get( auditLogFilterVO.getEventTypeId() );
					
					if (filterList == null) {
						filterList = new ArrayList<AuditLogFilter>();
					}
					
					filterList.add(filter);					
					filters.put(auditLogFilterVO.getEventTypeId(), filterList);
				} catch (UnknownHostException e) {
					String errorMsg = MessageFormat.format(AuditLogEventFilterController.getBundleString("error.cache.invalidIPAddress"), auditLogFilterVO.getFilterName(), e.getMessage());
					LOGGER.error(errorMsg, e);
				}
			}
		} catch (DAOException e) {
			// If the list cannot be read, the map built so far is returned, which means an empty
			// cache.
			String errorMsg = MessageFormat.format(AuditLogEventFilterController.getBundleString("error.cache.unableToRefresh"), e.getMessage());
			LOGGER.error(errorMsg, e);
		}
		
		return filters;
	}
	
	/** Returns the string from the resource bundle for Audit Log Event Filter messages.
	 * 
	 * @param s the key of label to return
	 * @return the value from the label bundle for audit log filter information
	 */
	private static String getBundleString(String s)  { 
		// Messages use the system log locale, not the locale of the user's session.
		return java.util.ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AuditLogEventFilter", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(s);
	}
}
