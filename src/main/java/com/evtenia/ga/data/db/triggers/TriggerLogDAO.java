package com.evtenia.ga.data.db.triggers;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 
 * TriggerLogDAO is the access point for all persistence methods related to Trigger logs
 *
 */
public class TriggerLogDAO 
{
	/**
	 * Queries for associations between Audit log ids and trigger log ids
	 * @param con {@link Connection}
	 * @param ids Audit log IDs to query by
	 * @return {@link Map} of {@link Long} audit log ID to the {@link Integer} associated with 
	 *         the audit log.
	 * @throws DAOException
	 */
	public static Map<Long,Integer> getTriggerAssociations(Connection con, long[] ids) throws DAOException
	{
		// Delegates to TriggerLogDAOImpl, as do all methods here.
		return TriggerLogDAOImpl.getTriggerAssociations(con, ids);
	}
    
    /**
     * Counts matching trigger log rows under the same filters, domains and minLevel as search, so
     * it can size the pages search returns.
     */
    public static int searchCount(Connection con, List<BaseFilter> filters, List<DomainVO> domains, int minLevel) throws DAOException
    {
        return TriggerLogDAOImpl.searchCount(con, filters, domains, minLevel);
    }

    /**
     * Returns rowCount rows starting at startRow, sorted by sortBy in sortOrder.
     */
    public static List<TriggerLogVO> search(Connection con, List<BaseFilter> filters, List<DomainVO> domains, int startRow, int rowCount, String sortBy, SortOrder sortOrder, int minLevel) throws DAOException
    {
        return TriggerLogDAOImpl.search(con, filters, domains, startRow, rowCount, sortBy, sortOrder, minLevel);
    }
    
    public static int getTriggerLogCount(Connection con, Timestamp startDate, Timestamp endDate) throws DAOException
    {
    	return TriggerLogDAOImpl.getTriggerLogCount(con, startDate, endDate);
    }
    
    /**
     * Returns a page of logs not yet indexed; see getUnindexedLogCount for the total.
     */
    public static List<IndexLogVO> getUnindexedLogs(Connection con, int startRow, int rowCount) throws DAOException
    {
    	return TriggerLogDAOImpl.getUnindexedLogs(con, startRow, rowCount);
    }
    
    public static void updateIndexedStatus(Connection con, List<AuditRecordID> auditRecordIDList, AuditLogIndexStatus targetStatus) throws DAOException
    {
    	TriggerLogDAOImpl.updateIndexedStatus(con, auditRecordIDList, targetStatus);
    }
    
    public static int getUnindexedLogCount(Connection con) throws DAOException
    {
    	return TriggerLogDAOImpl.getUnindexedLogCount(con);
    }
}
