package com.evtenia.ga.core.sla;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.sla.action.Action;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementSourceStatsVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;
import com.evtenia.ga.ui.admin.dashboard.ServiceLevelAgreementStats;
import com.evtenia.ga.ui.admin.logs.ServiceLevelAgreementLogPurgeResponse;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

/** Facade employed to transparently access controllers for Service Level Agreement interaction
 */
public class ServiceLevelAgreementAPI {
	/**
	 * Helper method to create service SLA log entries
	 * @param vo SLA value object.
	 * @param status SLA status for the log entry.
	 * @param date Timestamp for the log entry.
	 * @throws ServiceLevelAgreementException
	 */
	public static ServiceLevelAgreementLogVO createLog(ServiceLevelAgreementVO vo,ServiceLevelAgreementStatus status,LocalDateTime date) throws ServiceLevelAgreementException {
		// Builds the log value object only; it is not persisted until insertLog is called with the
		// result.
		return ServiceLevelAgreementLogController.createLog(vo,status,date);
	}
	
	/**
	 * Persists a log entry to the database.
	 * @param vo Log entry value object.
	 * @return Managed service SLA log entry
	 * @throws DAOException
	 */
	public static ServiceLevelAgreementLogVO insertLog(ServiceLevelAgreementLogVO vo) throws DAOException {
		return ServiceLevelAgreementLogController.insertLog(vo);
	}
	
	/**
	 * Saves a Service Level Agreement.
	 * @param session User session object.
	 * @param vo Service Level Agreement value object.
	 * @param definition SLA definition provided as input for the request.
	 * @param action Runtime action to be performed.
	 * @throws DAOException
	 * @throws ValidationException
	 * @throws CryptoException
	 * @throws EncodingException
	 */
	public static void save(UserSession session, ServiceLevelAgreementVO vo, ServiceLevelAgreementDefinition definition,Action action) throws DAOException, ValidationException, CryptoException, EncodingException {
		// Saving is delegated entirely to the controller, which may also run the supplied runtime
		// action and can fail on validation, encryption or encoding.
		ServiceLevelAgreementController.save(session,vo,definition,action);
	}

	
	/** Updates the password on all Service Agreements associated with the provided user.
	 * @param session User session.
	 * @param userName Username associated with Service Level Agreements.
	 * @param password New password for Service Level Agreements.
	 * @return Result reported by the controller.
	 * @throws DAOException
	 * @throws CryptoException
	 */
	public static int updateUserPassword(UserSession session,String userName,String password) throws DAOException, CryptoException {
		// Returns the controller's count for the password update; every agreement tied to the
		// username is affected, not just one.
		return ServiceLevelAgreementController.updateUserPassword(session,userName,password);
	}

	/**
	 * Processes an SLA search request.
	 * @param session User session.
	 * @param request Service Level Agreement search request object.
	 * @return Results found matching the search request.
	 * @throws DAOException
	 */
	public static ServiceLevelAgreementSearchResults search(UserSession session,ServiceLevelAgreementSearchRequest request) throws DAOException {
		return ServiceLevelAgreementController.search(session,request);
	}
	
	/**
	 * Searches for logged service SLAs based on the provided search criteria.
	 * @param request Service Level Agreement log search request.
	 * @return Log entries matching the search request.
	 * @throws DAOException
	 */
	public static ServiceLevelAgreementLogSearchResults search(ServiceLevelAgreementLogSearchRequest request) throws DAOException {
		return ServiceLevelAgreementLogController.search(request);
	}
	
	/**
	 * Retrieves details for the provided SLA value object.
	 * @param session User session object.
	 * @param vo SLA to complete.
	 * @throws DAOException
	 */
	public static ServiceLevelAgreementVO getDetails(UserSession session,ServiceLevelAgreementVO vo) throws DAOException {
		return ServiceLevelAgreementController.getDetails(session,vo);
	}
		
	/**
	 * Retrieves details for the SLA with the provided database ID.
	 * @param session User session object.
	 * @param id SLA database ID to complete.
	 * @throws DAOException
	 */
	public static ServiceLevelAgreementVO getDetails(UserSession session,int id) throws DAOException {
		return ServiceLevelAgreementController.getDetails(session,id);
	}
	
	/** Returns Service Level Agreements assigned to the given user.
	 * @param userName Username granted access to Service Level Agreements.
	 * @return Service Level Agreements assigned to the given user.
	 * @throws DAOException
	 */
	public static List<ServiceLevelAgreementVO> getServiceLevelAgreementsByUser(String userName) throws DAOException {
		return ServiceLevelAgreementController.getServiceLevelAgreementsByUser(userName);
	}

	/**
	 * Retrieves SLAs, limiting results to the provided category, source identifier and status.
	 * @param category Service Level Agreement category
	 * @param sourceId Service Level Agreement source identifier.
	 * @param status Service Level Agreement status; null or empty matches any status.
	 * @throws DAOException
	 */
	public static List<ServiceLevelAgreementVO> getServiceLevelAgreementBySourceId(ServiceLevelAgreementCategory category,long sourceId,String status) throws DAOException {
		return ServiceLevelAgreementController.getServiceLevelAgreementBySourceId(category,sourceId,status);
	}
	
	/**
	 * Retrieves all Project SLAs associated with a particular project location. 
	 * @param projectLocation Project location.
	 * @return List of Project SLAs associated with a project.
	 * @throws DAOException
	 */
	public static List<ServiceLevelAgreementVO> getServiceLevelAgreementByProjectLocation(String projectLocation) throws DAOException {
		return ServiceLevelAgreementController.getServiceLevelAgreementByProjectLocation(projectLocation);
	}
	
	/**
	 * Retrieves a list of all active Service Level Agreements.
	 * @param session User session object.
	 * @param overrideFlag Override flag.
	 * @return List of all active Service Level Agreements.
	 * @throws DAOException
	 */
	public static List<ServiceLevelAgreementVO> getActiveServiceLevelAgreements(UserSession session,boolean overrideFlag) throws DAOException {
		return ServiceLevelAgreementController.getActiveServiceLevelAgreements(session,overrideFlag);
	}
	
	/**
	 * Retrieves a list of all active Service Level Agreements.
	 * @return List of all active Service Level Agreements.
	 * @throws DAOException
	 */
	public static List<ServiceLevelAgreementVO> getActiveServiceLevelAgreements() throws DAOException {
		// Passes no session and forces the override flag, so callers without a user session see
		// every active agreement rather than a session-limited view.
		return ServiceLevelAgreementController.getActiveServiceLevelAgreements(null,true);
	}
	
	/**
	 * Retrieves runtime stats for the provided source ID.
	 * @param category SLA category value object.
	 * @param sourceId SLA identifier to retrieve.
	 * @param from Start date.
	 * @param to End date.
	 * @param sampleSize Number of runs sampled; with more runs, the last run time is that of the
	 *        run at this position.
	 * @return Runtime stats for the provided source ID.
	 * @throws DAOException
	 */
	public static ServiceLevelAgreementSourceStatsVO getSourceStats(ServiceLevelAgreementCategory category,Long sourceId,LocalDateTime from,LocalDateTime to,int sampleSize) throws DAOException {
		return ServiceLevelAgreementLogController.getSourceStats(category,sourceId,from,to,sampleSize);
	}
	
	/**
	 * Counts log entries of the given SLA id between start and end; the range handling and
	 * bounds are decided by the log controller.
	 */
	public static int getLogCount(int slaId,LocalDateTime start, LocalDateTime end) throws DAOException {
		return ServiceLevelAgreementLogController.getLogCount(slaId,start,end);
	}
	
	/**
	 * Retrieves details for the provided SLA log ID.
	 * @param logId Log ID to retrieve.
	 * @return Details for the provided SLA log ID.
	 * @throws DAOException
	 */
	public static ServiceLevelAgreementLogVO getLogDetails(long logId) throws DAOException {
		return ServiceLevelAgreementLogController.getLogDetails(logId);
	}
	
	/**
	 * Purges log entries up to the provided date.
	 * @param date Maximum date that should be purged.
	 * @return Response details.
	 * @throws ServiceLevelAgreementException
	 */
	public static ServiceLevelAgreementLogPurgeResponse purgeLogEntries(Timestamp date) throws ServiceLevelAgreementException {
		// Everything up to the given timestamp is removed; the response reports what was purged.
		return ServiceLevelAgreementLogController.purgeLogEntries(date);
	}
	
	/**
	 * Delete Service Level Agreement
	 * @param session The current user's session
	 * @param vo The Service Level Agreement to delete
	 * @throws DAOException and AdminLogException
	 */
	public static int deleteServiceLevelAgreement(UserSession session,ServiceLevelAgreementVO vo) throws DAOException, AdminLogException  {
		// Also records an admin log entry, which is why AdminLogException may be thrown.
		return ServiceLevelAgreementController.deleteServiceLevelAgreement(session,vo);
	}
	
	/**
	 * Delete Service Level Agreements
	 * @param session The current user's session
	 * @param vos The Service Level Agreements to delete
	 * @throws DAOException and AdminLogException
	 */
	public static int deleteServiceLevelAgreements(UserSession session,ServiceLevelAgreementVO[] vos) throws DAOException, AdminLogException  {
		// Array form of delete; the returned int comes from the controller for the whole batch.
		return ServiceLevelAgreementController.deleteServiceLevelAgreements(session,vos);
	}
	
	/**
	 * Updates the SLA status
	 * @param session The current user's session
	 * @param vo Service Level Agreement information that prompted this update.
	 * @throws DAOException
	 */
	public static int updateStatus(UserSession session,ServiceLevelAgreementVO vo) throws DAOException  {
		return ServiceLevelAgreementController.updateStatus(session,vo);
	}
	
	/**
	 * Batch form of updateStatus; returns the controller's result for the whole list.
	 */
	public static int updateStatus(UserSession session,List<ServiceLevelAgreementVO> list) throws DAOException {
		return ServiceLevelAgreementController.updateStatus(session,list);
	}

	/**
	 * Collects dashboard statistics for the date range, filtered by category, statuses, SLA name,
	 * subscriber name and source domains.
	 */
	public static ServiceLevelAgreementStats getServiceLevelAgreementStats(UserSession session, DateRange dateRange,ServiceLevelAgreementCategory category,String[] statuses, String slaName, String subscriberName, List<DomainVO> sourceDomains) throws DAOException {
		return ServiceLevelAgreementLogController.getServiceLevelAgreementStats(session, dateRange, category,statuses,slaName, subscriberName, sourceDomains);
	}
	
	/** Validates the source of the provided SLA.
     * @param vo SLA value object to be validated.
     * @throws DAOException
     */
    public static void validateSource(ServiceLevelAgreementVO vo) throws DAOException {
    	// Throws on an invalid source; returns nothing when the source is valid.
    	ServiceLevelAgreementController.validateSource(vo);
    }
}
