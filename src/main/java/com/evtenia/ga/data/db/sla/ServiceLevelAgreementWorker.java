package com.evtenia.ga.data.db.sla;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogServiceLevelAgreementWorker;
import com.evtenia.ga.core.category.CategoryWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementDefinition;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.job.JobDAO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.monitors.MonitorDAO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.project.ProjectDAO;
import com.evtenia.ga.data.db.project.ProjectVO;

import java.sql.Connection;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Work and business rules logic for Service Level Agreement data.
 */
public class ServiceLevelAgreementWorker {

	/**
	 * Get and add the name, description and status from the monitor, trigger, or project object associated with the
	 * Service Level Agreement.
	 */
	public static void getCategoryObject(Connection conn, UserSession userSession, ServiceLevelAgreementVO vo) throws DAOException {
		// A missing, zero or negative category object id means the SLA has no source, so the VO is
		// left untouched and nothing is queried or logged.
		if ((vo == null) || (vo.getCategoryObjectId() == null) || (vo.getCategoryObjectId() < 1)) {
			return;
		}
		
		try {
			String categoryObjectName = null;
			String categoryObjectDescription = null;
			String categoryObjectStatus = null;
			
			// A category other than monitor, trigger or project leaves all three locals null, so
			// the setters below clear any name, description and status already on the VO.
			if (ServiceLevelAgreementCategory.MONITOR.equals(vo.getCategory())) {
				//Assign the current in-place name from the monitor object.
				MonitorVO monitorVO = new MonitorVO();
				monitorVO.setId(vo.getCategoryObjectId().intValue());
				MonitorVO monitorEntity = MonitorDAO.getDetails(conn, monitorVO);
				categoryObjectName = monitorEntity.getName();
				categoryObjectDescription = monitorEntity.getDescription();
				categoryObjectStatus = monitorEntity.getStatus();
			} else if (ServiceLevelAgreementCategory.TRIGGER.equals(vo.getCategory())) {
				//Assign the current in-place name from the trigger object.
				TriggerVO triggerEntity = RDBMSDAOFactory.getInstance().getTriggerDAO().getDetails(conn, vo.getCategoryObjectId().intValue());
				categoryObjectName = triggerEntity.getName();
				categoryObjectDescription = triggerEntity.getDescription();
				categoryObjectStatus = String.valueOf(triggerEntity.getStatus());
			} else if (ServiceLevelAgreementCategory.PROJECT.equals(vo.getCategory())) {
				//Assign the current in-place full name from the project and category objects.
				ProjectVO projEntity = ProjectDAO.getDetails(conn, vo.getCategoryObjectId().intValue());
				CategoryVO cat = new CategoryVO();
				cat.setId(projEntity.getCategoryId());
				// The category path is joined to the project name with exactly one slash, whether
				// or not the path already ends in one.
				String tree = CategoryWorker.getAbsolutePath(conn, cat);
				if (!tree.endsWith("/"))
					tree = tree + "/";
				categoryObjectName = tree + projEntity.getName();
				categoryObjectDescription = projEntity.getDescription();
				// Projects carry no status of their own here, so "A" is always reported for them.
				categoryObjectStatus = "A";  //Projects are always reported as active
			}
			
			vo.setCategoryObjectName(categoryObjectName);
			vo.setCategoryObjectDescription(categoryObjectDescription);
			vo.setCategoryObjectStatus(categoryObjectStatus);
		} catch (NoDataFoundException ndfe) {
			//if the category object id mapped does not exist, nuke 
			//it in the SLA and log the condition as admin events
			ServiceLevelAgreementVO oldVO = ServiceLevelAgreementDAO.getDetails(conn, vo.getId());
			ServiceLevelAgreementDAO.updateCategoryObjectId(conn, null, oldVO.getId());
			ServiceLevelAgreementVO newVO = ServiceLevelAgreementDAO.getDetails(conn, oldVO.getId());
			insertAdminLogServiceLevelAgreementEntry(conn, AdminActionType.UPDATE, userSession, newVO, oldVO);
		}
	}
	
	
	/**
	 * Verify that the source trigger, monitor or project is in the same domain as the domain associated with the Service Level Agreement,
	 * nullify the source properties in the VO if the source cannot be resolved (either the source no longer exists, or the
	 * source trigger, monitor or project is in a different domain from the Service Level Agreement itself).
	 */
	public static void validateSource(Connection conn, ServiceLevelAgreementVO vo) throws DAOException {
		// Same guard as getCategoryObject: without a positive category object id there is no
		// source to check.
		if ((vo == null) || (vo.getCategoryObjectId() == null) || (vo.getCategoryObjectId() < 1)) {
			return;
		}
		
		try {
			//We need to retrieve the details for the category 
			if (ServiceLevelAgreementCategory.MONITOR.equals(vo.getCategory())) {
				MonitorVO monitorVO = new MonitorVO();
				monitorVO.setId(vo.getCategoryObjectId().intValue());
				MonitorVO monitorEntity = MonitorDAO.getDetails(conn, monitorVO);
				// A domain mismatch is treated exactly like a missing source, so both end in the
				// same catch and clear the source fields.
				if (monitorEntity.getDomainId() != vo.getDomain().getId())
					throw new NoDataFoundException();
			} else if (ServiceLevelAgreementCategory.TRIGGER.equals(vo.getCategory())) {
				TriggerVO triggerEntity = RDBMSDAOFactory.getInstance().getTriggerDAO().getDetails(conn, vo.getCategoryObjectId().intValue());
				if (triggerEntity.getDomain().getId() != vo.getDomain().getId())  //not set up for the domain.
					throw new NoDataFoundException();
			} else if (ServiceLevelAgreementCategory.PROJECT.equals(vo.getCategory())) {
				ProjectVO projEntity = ProjectDAO.getDetails(conn, vo.getCategoryObjectId().intValue());
				if (projEntity.getDomain().getId() != vo.getDomain().getId()) 
					throw new NoDataFoundException();  //not set up for the domain.
			}
		} catch (NoDataFoundException ndfe) {
			vo.setCategoryObjectId(null);
			vo.setCategoryObjectName(null);
			vo.setCategoryObjectDescription(null);
			vo.setCategoryObjectStatus(null);
		}
	}
	
	
	/**
	 * Retrieve the run statistics of the source project or trigger of a Service Level Agreement
	 * within the given evaluation period.
	 */
	public static ServiceLevelAgreementSourceStatsVO getSourceStats(Connection conn, ServiceLevelAgreementCategory category, 
															 		Long categoryObjectId, 
															 		LocalDateTime slaEvaluationFirst,
															 		LocalDateTime slaEvaluationLast, int sampleSize) throws DAOException {
		
		ServiceLevelAgreementSourceStatsVO vo = new ServiceLevelAgreementSourceStatsVO();
		vo.setSourceId(categoryObjectId);
		
		// With no source the result keeps only the null source id; run count and run times stay at
		// their defaults.
		if (categoryObjectId == null) {
			return vo;
		}
		
		if (ServiceLevelAgreementCategory.PROJECT.equals(category)) {
			List<JobVO> jobs = JobDAO.getDetailsByProjectId(conn, categoryObjectId.intValue(), 
					ServiceLevelAgreementUtilities.toTimestamp(slaEvaluationFirst), ServiceLevelAgreementUtilities.toTimestamp(slaEvaluationLast), null,
					new String[] {"A", "S", "F", "C"});
			
			vo.setRunCount(jobs.size());
			if (CollectionsUtilities.isNotEmpty(jobs)) {
				vo.setFirstRunTime(ServiceLevelAgreementUtilities.toLocalDateTime(jobs.get(0).getStartTime()));
				vo.setLastRunTime(ServiceLevelAgreementUtilities.toLocalDateTime(jobs.get(vo.getRunCount()-1).getStartTime()));
				// When more runs exist than sampleSize, the last run time is moved back to the run
				// at position sampleSize. For example, 10 jobs with sampleSize 4 give the start
				// time of jobs.get(3). A sampleSize of 0 with any runs would ask for index -1.
				if (sampleSize < jobs.size())
					vo.setLastRunTime(ServiceLevelAgreementUtilities.toLocalDateTime(jobs.get(sampleSize-1).getStartTime()));
				
			}
		} else if (ServiceLevelAgreementCategory.TRIGGER.equals(category)) {
			// Trigger logs are filtered on three status codes, while project jobs also include
			// "C".
			List<TriggerLogVO> triggerLogs = RDBMSDAOFactory.getInstance().getTriggerLogDAO().getDetailsByTriggerId(conn, categoryObjectId.intValue(), 
					ServiceLevelAgreementUtilities.toTimestamp(slaEvaluationFirst), ServiceLevelAgreementUtilities.toTimestamp(slaEvaluationLast),  
					new String[] {"A", "S", "F"});
			
			vo.setRunCount(triggerLogs.size());
			if (CollectionsUtilities.isNotEmpty(triggerLogs)) {
				vo.setFirstRunTime(ServiceLevelAgreementUtilities.toLocalDateTime(triggerLogs.get(0).getStartTime()));
				vo.setLastRunTime(ServiceLevelAgreementUtilities.toLocalDateTime(triggerLogs.get(vo.getRunCount()-1).getStartTime()));
				if (sampleSize < triggerLogs.size())
					vo.setLastRunTime(ServiceLevelAgreementUtilities.toLocalDateTime(triggerLogs.get(sampleSize-1).getStartTime()));
				
			}
		}
		
		return vo;
	}
	
	
	/**
	 * Create and insert an administrative level audit log entry 
	 * for Service Level Agreements.
	 */
	public static void insertAdminLogServiceLevelAgreementEntry(Connection conn, AdminActionType action,
															UserSession userSession,  
		                                                    ServiceLevelAgreementVO vo, ServiceLevelAgreementVO oldVO) throws DAOException {
		ServiceLevelAgreementDefinition defn = null;
		
		XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		decoder.setAliasMap(ServiceLevelAgreementUtilities.DECODE_ALIAS_MAP);
		
		try {
			// The definition and action XML are loaded from the database onto the caller's VO when
			// absent, so the VO passed in is changed as a side effect.
			if (vo.getServiceLevelAgreementDefinitionXml() == null) {
				ServiceLevelAgreementVO slaVO = ServiceLevelAgreementDAO.getServiceLevelAgreementDefinition(conn, vo.getId());
				if (slaVO != null)
					vo.setServiceLevelAgreementDefinitionXml(slaVO.getServiceLevelAgreementDefinitionXml());
			}
			// The definition stays null when no XML is stored, and the log worker is still created
			// with it.
			if (vo.getServiceLevelAgreementDefinitionXml() != null)
				defn = (ServiceLevelAgreementDefinition) decoder.decode(vo.getServiceLevelAgreementDefinitionXml());
		
			
			if (vo.getActionXml() == null) {
				ServiceLevelAgreementVO actionVO = null;
				try {
					actionVO = ServiceLevelAgreementDAO.getAction(conn, vo.getId());
				} catch (DAOException dao) {
					// A missing action row arrives as a DAOException wrapping NoDataFoundException
					// and is tolerated; every other DAO failure is rethrown.
					if (!(dao.getCause() instanceof NoDataFoundException)) 
						throw dao;
				}
				
				if (actionVO != null) {
					vo.setActionXml(actionVO.getActionXml());
				}
			}
			
			List changeList = null;
			// A change list is built only for updates that have an old VO; inserts, deletes and
			// updates without an old VO are logged with a null change list.
			if ((oldVO != null) && (AdminActionType.UPDATE.equals(action))) 
				changeList = Comparator.compareServiceLevelAgreements(vo, oldVO, userSession);
			
			AdminLogServiceLevelAgreementWorker worker = new AdminLogServiceLevelAgreementWorker(action, vo, defn, userSession);
			worker.logEvent(conn, changeList, userSession.getLocale());
		} catch (ParseException pe) {
			throw new AdminLogException(pe);
		} catch (DecodingException de) {
			throw new AdminLogException(de);
		}
	}
}
