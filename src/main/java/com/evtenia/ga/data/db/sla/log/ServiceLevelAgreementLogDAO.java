/*
 * Gives the rest of the program one static entry point for reading and writing SLA log events.
 * Every operation method forwards its arguments unchanged to ServiceLevelAgreementLogDAOImpl and
 * returns that class's result, so query, paging and error behaviour are defined there. The class
 * holds no state of its own, only column name constants and a builder for the default column list.
 */
package com.evtenia.ga.data.db.sla.log;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.dashboard.ServiceLevelAgreementStats;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * SLA log event DAO provider.
 */
public class ServiceLevelAgreementLogDAO {
	
	/**
	 * Column name constants for the SLA log. getDefaultColumns uses four of them; the others stay
	 * public so callers can name the remaining columns with the same strings.
	 */
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_EVENT_TIME = "event_time";
	public static final String COLUMN_SLA_NAME = "sla_name";
	public static final String COLUMN_SLA_ID = "sla_id";
	public static final String COLUMN_CATEGORY_TYPE = "cat_type";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CATEGORY_OBJECT_ID = "cat_obj_id";
	public static final String COLUMN_CATEGORY_OBJECT_NAME = "cat_obj_name";
	public static final String COLUMN_SYSTEM_NAME = "system_name";
	public static final String COLUMN_DOMAIN = "domain_id";

	/**
	 * Builds a new list on each call, so a caller may change it without affecting later calls. The
	 * capacity of 8 only sizes the backing array; the list holds exactly four entries, in the
	 * order event time, status, SLA name, category type.
	 */
	public static List<String> getDefaultColumns() {
		List<String> columnList = new ArrayList<String>(8);
		
    	columnList.add(COLUMN_EVENT_TIME);
    	columnList.add(COLUMN_STATUS);
    	columnList.add(COLUMN_SLA_NAME);
    	columnList.add(COLUMN_CATEGORY_TYPE);	
    	return columnList;
	}

	public static void insertLogEvent(Connection conn, ServiceLevelAgreementLogVO vo) throws DAOException {
		ServiceLevelAgreementLogDAOImpl.insertLogEvent(conn, vo);
	}
	
	/**
	 * Takes the same search filters and domain list as getServiceLevelAgreementLogs, so a count
	 * can be paired with a page of results.
	 */
	public static int getServiceLevelAgreementLogCount(Connection conn, List<BaseFilter> searchFilters, List<DomainVO> selectedDomains) throws DAOException {
		return ServiceLevelAgreementLogDAOImpl.getServiceLevelAgreementLogCount (conn, searchFilters, selectedDomains);
	}


	/**
	 * startRow, maxRows, sortBy and sortOrder pass through untouched; this method neither checks
	 * nor clamps them.
	 */
	public static List<ServiceLevelAgreementLogVO> getServiceLevelAgreementLogs(Connection conn, List<BaseFilter> searchFilters, List<DomainVO> selectedDomains, 
	        														   int startRow, int maxRows, String sortBy, SortOrder sortOrder) throws DAOException {
		return ServiceLevelAgreementLogDAOImpl.getServiceLevelAgreementLogs(conn, searchFilters, selectedDomains, startRow, maxRows, sortBy, sortOrder);
	}


	/**
	 * The status array, names and domains are handed over as given, with no defaults applied here
	 * for null or empty values.
	 */
	public static ServiceLevelAgreementStats getServiceLevelAgreementStats(Connection conn, Timestamp from, Timestamp to, ServiceLevelAgreementCategory category,
			                                                               String[] status, String slaName, String objectName, List<DomainVO> domains) throws DAOException {
		return ServiceLevelAgreementLogDAOImpl.getServiceLevelAgreementStats(conn, from, to, category, status, slaName, objectName, domains);
	}
	
	
	public static ServiceLevelAgreementLogVO getLogDetails(Connection conn, long eventId) throws DAOException {
    	return ServiceLevelAgreementLogDAOImpl.getLogDetails(conn, eventId);
    }


	/**
	 * domainId is a boxed Integer, so null reaches the implementation unchanged.
	 */
	public static int getLogCount(Connection conn, Timestamp minDate, Timestamp maxDate, Integer domainId) throws DAOException {
		return ServiceLevelAgreementLogDAOImpl.getLogCount(conn, minDate, maxDate, domainId);
	}
	

	/**
	 * Only minDate is given here; no upper bound or domain is passed.
	 */
	public static List<ServiceLevelAgreementLogVO> getPurgeableLogs(Connection conn, Timestamp minDate) throws DAOException {
    	return ServiceLevelAgreementLogDAOImpl.getPurgeableLogs(conn, minDate);
    }

	
	public static int delete(Connection conn, long eventId) throws DAOException {
    	return ServiceLevelAgreementLogDAOImpl.delete(conn, eventId);
    }
	

	/**
	 * One of five index-related methods here (with updateIndexedStatus, resetIndexed and
	 * getUnindexedLogCount), all forwarded unchanged.
	 */
	public static List<IndexLogVO> getUnindexedLogs(Connection conn, int startRow, int maxRows) throws DAOException {
    	return ServiceLevelAgreementLogDAOImpl.getUnindexedLogs(conn, startRow, maxRows);
    }
    
    
	public static void updateIndexedStatus(Connection conn, List<AuditRecordID> events, AuditLogIndexStatus newStatus) throws DAOException {
		ServiceLevelAgreementLogDAOImpl.updateIndexedStatus(conn, events, newStatus);
	}

	
	public static void resetIndexed(Connection conn) throws DAOException {
		ServiceLevelAgreementLogDAOImpl.resetIndexed(conn);
	}
    
	
	/**
	 * Maps whichever row the given ResultSet currently points at; this method does not move the
	 * cursor itself.
	 */
	public static ServiceLevelAgreementLogVO currentRowToVO(ResultSet rs) throws DAOException {
    	return ServiceLevelAgreementLogDAOImpl.currentRowToVO(rs);
	}


	public static int getUnindexedLogCount(Connection conn) throws DAOException {
		return ServiceLevelAgreementLogDAOImpl.getUnindexedLogCount(conn);
	}
}
