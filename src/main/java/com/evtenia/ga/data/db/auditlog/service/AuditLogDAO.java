/*
 * Static entry point that sends audit-log reads and writes for each protocol (AS2, HTTPS, FTP,
 * FTPS, SFTP, GoFast, PeSIT) to that protocol's implementation class, passing the caller's
 * Connection through unchanged; no method in this class closes it. The list methods fetch one page
 * of VOs and, when asked, enrich that page by collecting its event ids, making one bulk lookup per
 * association kind, and setting a flag on each VO whose count is positive. The other methods
 * expose per-protocol unindexed-log paging and index-status updates. PeSIT alone also has save,
 * detail, tracking-id, before-date and purge paths, and the last two are selected by a numeric log
 * type.
 */
package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.triggers.TriggerLogDAO;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogWorker;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class AuditLogDAO
{
	public static int getAS2AuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> domains)throws DAOException
	{
		return AS2AuditLogDAOImpl.getAuditLogCount(conn,filters,domains);
	}
	
	/**
	 * The page is fetched first and then, only when associated is true, three extra lookups run
	 * over the same page. AS2 is the only protocol that also runs the MDN lookup, which needs
	 * every element to be an AS2AuditLogVO. The flag setters only ever set flags to true, so a VO
	 * with no association keeps whatever value it already carried.
	 */
	public static List<AuditLogVO> getAS2AuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order,boolean associated)throws DAOException
	{	
		List<AuditLogVO> list = AS2AuditLogDAOImpl.getAuditLogs(conn,filters,domains,start,pageSize,orderBy,order);
		
		if(associated)
		{
			//
			//	Determine if AS2 trigger associations...
			//
			setTriggerAssociatedFlag(conn,list);
			
			//
			//	Determine if any MDNs stored for AS2 Send audit records...
			//	
			setMDNAssociatedFlag(conn,list);
			
			//
			//	Determine if any AV Actions for AS2 Receive/Send audit records...
			//	
			setContentScanAssociatedFlag(conn,list);
		}
		
		return(list);
	}
		
	public static AuditLogVO getAS2Details(Connection conn,int logId)throws DAOException
	{
		return(AS2AuditLogDAOImpl.getDetails(conn,logId));
	}

	public static int getHTTPSAuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> domains)throws DAOException
	{
		return GHTTPSAuditLogDAOImpl.getAuditLogCount(conn,filters,domains);
	}
	
	/**
	 * HTTPS pages get the trigger and content-scan flags but no MDN lookup, because that lookup
	 * casts to the AS2 value type.
	 */
	public static List<AuditLogVO> getHTTPSAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order,boolean associated)throws DAOException
	{	
		List<AuditLogVO> list = GHTTPSAuditLogDAOImpl.getAuditLogs(conn,filters,domains,start,pageSize,orderBy,order);
		
		if(associated)
		{
			//
			//	Determine if HTTPS trigger associations...
			//
			setTriggerAssociatedFlag(conn,list);
			
			//
			//	Determine if any AV Actions for HTTP Uploads/Downloads...
			//	
			setContentScanAssociatedFlag(conn,list);
		}
		
		return(list);
	}
	
	public static int getFTPAuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> domains)throws DAOException
	{
		return GFTPAuditLogDAOImpl.getAuditLogCount(conn,filters,domains);
	}
	
	public static List<AuditLogVO> getFTPAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order,boolean associated)throws DAOException
	{	
		List<AuditLogVO> list = GFTPAuditLogDAOImpl.getAuditLogs(conn,filters,domains,start,pageSize,orderBy,order);
		
		if(associated)
		{
			//
			//	Determine if FTP trigger associations...
			//
			setTriggerAssociatedFlag(conn,list);
			
			//
			//	Determine if FTP Uploads scanned...
			//	
			setContentScanAssociatedFlag(conn,list);
		}
		
		return(list);
	}

	public static int getFTPSAuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> domains)throws DAOException
	{
		return GFTPSAuditLogDAOImpl.getAuditLogCount(conn,filters,domains);
	}
	
	public static List<AuditLogVO> getFTPSAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order,boolean associated)throws DAOException
	{	
		List<AuditLogVO> list = GFTPSAuditLogDAOImpl.getAuditLogs(conn,filters,domains,start,pageSize,orderBy,order);
		
		if(associated)
		{
			//
			//	Determine if FTP trigger associations...
			//
			setTriggerAssociatedFlag(conn,list);
			
			//
			//	Determine if FTPS Uploads scanned...
			//	
			setContentScanAssociatedFlag(conn,list);
		}
		
		return(list);
	}
	
	public static int getSFTPAuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> domains)throws DAOException
	{
		return GSFTPAuditLogDAOImpl.getAuditLogCount(conn,filters,domains);
	}
	
	public static List<AuditLogVO> getSFTPAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order,boolean associated)throws DAOException
	{	
		List<AuditLogVO> list = GSFTPAuditLogDAOImpl.getAuditLogs(conn,filters,domains,start,pageSize,orderBy,order);
		
		if(associated)
		{
			//
			//	Determine if SFTP trigger associations...
			//
			setTriggerAssociatedFlag(conn,list);
			
			//
			//	Determine if SFTP Uploads scanned...
			//	
			setContentScanAssociatedFlag(conn,list);
		}
		
		return(list);
	}

	public static int getGoFastAuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> domains)throws DAOException
	{
		return GoFastAuditLogDAOImpl.getAuditLogCount(conn,filters,domains);
	}
	
	/**
	 * GoFast uses the same two enrichment steps as the other non-AS2 protocols, in the same order.
	 */
	public static List<AuditLogVO> getGoFastAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order,boolean associated)throws DAOException
	{	
		List<AuditLogVO> list = GoFastAuditLogDAOImpl.getAuditLogs(conn,filters,domains,start,pageSize,orderBy,order);
		
		if(associated)
		{
			setTriggerAssociatedFlag(conn,list);
			setContentScanAssociatedFlag(conn,list);
		}
		
		return(list);
	}
		
	/**
	 * Copies the event ids into an array in list order and asks the trigger log for a map from
	 * event id to count in a single call. For example, ids {7, 9} with map {7=2, 9=0} flag only
	 * event 7. An empty list still sends a zero-length array to the lookup.
	 */
	public static void setTriggerAssociatedFlag(Connection conn,List<AuditLogVO> list)throws DAOException
	{
		long[] ids = new long[list.size()];
		for(int i=0;i<list.size();i++)
			ids[i] = list.get(i).getEventId();
		
		Map<Long,Integer> map = TriggerLogDAO.getTriggerAssociations(conn,ids);
		
		for(AuditLogVO vo : list)
		{
			// The containsKey check must come first: get returns null for an absent id, and
			// unboxing that null in the > comparison would throw NullPointerException.
			if(map.containsKey(vo.getEventId()) && map.get(vo.getEventId()) > 0)
				vo.setTriggerAssociated(true);
		}
	}

	/**
	 * Same collect, look up, then flag pattern as the trigger flag, but the counts come from the
	 * antivirus audit worker and the flag set is content-scan.
	 */
	public static void setContentScanAssociatedFlag(Connection conn,List<AuditLogVO> list)throws DAOException
	{
		long[] ids = new long[list.size()];
		for(int i=0;i<list.size();i++)
			ids[i] = list.get(i).getEventId();
		
		
		Map<Long,Integer> map = AntivirusAuditLogWorker.getContentScanAssociations(conn,ids);
		
		for(AuditLogVO vo : list)
		{
			if(map.containsKey(vo.getEventId()) && map.get(vo.getEventId()) > 0)
				vo.setContentScanAssociated(true);
		}
	}
	
	/**
	 * Each VO whose id has a positive MDN count is cast to AS2AuditLogVO. For that reason this is
	 * called only from getAS2AuditLogs, whose list comes from the AS2 implementation.
	 */
	private static void setMDNAssociatedFlag(Connection conn,List<AuditLogVO> list)throws DAOException
	{
		long[] ids = new long[list.size()];
		for(int i=0;i<list.size();i++)
			ids[i] = list.get(i).getEventId();
		
		Map<Long,Integer> map = AS2AuditLogMDNDAOImpl.getMDNAssociations(conn,ids);
		
		for(AuditLogVO vo : list)
		{
			if(map.containsKey(vo.getEventId()) && map.get(vo.getEventId()) > 0)
				((AS2AuditLogVO) vo).setMdnStored(true);
		}
	}

	/**
	 * The unindexed count and list pairs for each protocol forward the paging arguments unchanged
	 * to the matching implementation.
	 */
	public static int getUnindexedFTPLogCount(Connection conn)throws DAOException
	{
		return GFTPAuditLogDAOImpl.getUnindexedLogCount(conn);
	}

	public static List<IndexLogVO> getUnindexedFTPLogs(Connection conn,int start,int pageSize)throws DAOException
	{
		return GFTPAuditLogDAOImpl.getUnindexedLogs(conn,start,pageSize);
	}

	public static int getUnindexedFTPSLogCount(Connection conn)throws DAOException
	{
		return GFTPSAuditLogDAOImpl.getUnindexedLogCount(conn);
	}

	public static List<IndexLogVO> getUnindexedFTPSLogs(Connection conn,int start,int pageSize)throws DAOException
	{
		return GFTPSAuditLogDAOImpl.getUnindexedLogs(conn,start,pageSize);
	}

	public static int getUnindexedAS2LogCount(Connection conn)throws DAOException
	{
		return AS2AuditLogDAOImpl.getUnindexedLogCount(conn);
	}

	public static List<IndexLogVO> getUnindexedAS2Logs(Connection conn,int start,int pageSize)throws DAOException
	{
		return AS2AuditLogDAOImpl.getUnindexedLogs(conn,start,pageSize);
	}

	public static int getUnindexedHTTPSLogCount(Connection conn)throws DAOException
	{
		return GHTTPSAuditLogDAOImpl.getUnindexedLogCount(conn);
	}

	public static List<IndexLogVO> getUnindexedHTTPSLogs(Connection conn,int start,int pageSize)throws DAOException
	{
		return GHTTPSAuditLogDAOImpl.getUnindexedLogs(conn,start,pageSize);
	}

	public static int getUnindexedSFTPLogCount(Connection conn)throws DAOException
	{
		return GSFTPAuditLogDAOImpl.getUnindexedLogCount(conn);
	}

	public static List<IndexLogVO> getUnindexedSFTPLogs(Connection conn,int start,int pageSize)throws DAOException
	{
		return GSFTPAuditLogDAOImpl.getUnindexedLogs(conn,start,pageSize);
	}

	/**
	 * Index-status updates pass the record ids and the target status straight to the protocol's
	 * implementation, which writes the rows.
	 */
	public static void updateFTPIndexedStatus(Connection conn,List<AuditRecordID> list,AuditLogIndexStatus status)throws DAOException
	{
		GFTPAuditLogDAOImpl.updateIndexedStatus(conn,list,status);
	}

	public static void updateFTPSIndexedStatus(Connection conn,List<AuditRecordID> list,AuditLogIndexStatus status)throws DAOException
	{
		GFTPSAuditLogDAOImpl.updateIndexedStatus(conn,list,status);
	}

	public static void updateAS2IndexedStatus(Connection conn,List<AuditRecordID> list,AuditLogIndexStatus status)throws DAOException
	{
		AS2AuditLogDAOImpl.updateIndexedStatus(conn,list,status);
	}
	
	public static void updateHTTPSIndexedStatus(Connection conn,List<AuditRecordID> list,AuditLogIndexStatus status)throws DAOException
	{
		GHTTPSAuditLogDAOImpl.updateIndexedStatus(conn,list,status);
	}
	
	public static void updateSFTPIndexedStatus(Connection conn,List<AuditRecordID> list,AuditLogIndexStatus status)throws DAOException
	{
		GSFTPAuditLogDAOImpl.updateIndexedStatus(conn,list,status);
	}

	public static int getPesitAuditLogCount(Connection conn,List<BaseFilter> filters,List<DomainVO> domains)throws DAOException
	{
		return PesitAuditLogDAOImpl.getAuditLogCount(conn,filters,domains);
	}

	public static List<AuditLogVO> getPesitAuditLogs(Connection conn,List<BaseFilter> filters,List<DomainVO> domains,int start,int pageSize,String orderBy,SortOrder order,boolean associated)throws DAOException
	{	
		List<AuditLogVO> list = PesitAuditLogDAOImpl.getAuditLogs(conn,filters,domains,start,pageSize,orderBy,order);
		
		if(associated)
		{
			//
			//	Determine if PESIT trigger associations...
			//
			setTriggerAssociatedFlag(conn,list);
			
			//
			//	Determine if PESIT Uploads scanned...
			//	
			setContentScanAssociatedFlag(conn,list);
		}
		
		return(list);
	}
	
	/**
	 * PeSIT details are looked up by a long event id, whereas getAS2Details takes an int log id.
	 */
	public static PesitAuditLogVO getPesitAuditLogDetails(Connection conn,long eventId)throws DAOException
	{
		return(PesitAuditLogDAOImpl.getDetails(conn,eventId));
	}

	public static List<PesitAuditLogVO> getPesitAuditLogsByTrackingID(Connection conn,String trackingID,Timestamp startDate,int step,int maxLogs)throws DAOException
	{
		return PesitAuditLogDAOImpl.getPesitAuditLogsByTrackingID(conn,trackingID,startDate,step,maxLogs);
	}
	
	/**
	 * Only PesitAuditLogVO instances are persisted here; a VO of any other type makes this return
	 * without touching the database.
	 */
	public static void save(Connection conn,AuditLogVO vo)throws DAOException
	{
		 if (vo instanceof PesitAuditLogVO)
         {
             PesitAuditLogDAOImpl.insert(conn, (PesitAuditLogVO) vo);
         }
	}
	
	public static int getUnindexedPesitLogCount(Connection conn)throws DAOException
	{
		return PesitAuditLogDAOImpl.getUnindexedLogCount(conn);
	}
	
	/**
	 * For PeSIT, step and maxLogs sit in the argument positions that the other protocols name
	 * start and pageSize.
	 */
	public static List<IndexLogVO> getUnindexedPesitLogs(Connection conn,int step,int maxLogs)throws DAOException
	{
		return PesitAuditLogDAOImpl.getUnindexedLogs(conn,step,maxLogs);
	}
	
	public static void updatePesitIndexedStatus(Connection conn,List<AuditRecordID> list,AuditLogIndexStatus status)throws DAOException
	{
		PesitAuditLogDAOImpl.updateIndexedStatus(conn,list,status);
	}
	
	public static void resetPesitIndex(Connection conn)throws DAOException
	{
		PesitAuditLogDAOImpl.resetIndex(conn);
	}
	
	 /**
	  * Any type other than 512 returns the freshly constructed, unpopulated ResultSetContext. This
	  * method declares no DAOException.
	  */
	 public static ResultSetContext getAuditLogsBeforeDate(Connection conn, Timestamp ts, int typeLog)
    {
        ResultSetContext rs = new ResultSetContext();

        // 512 is the PeSIT log type
        switch (typeLog)
        {
            case 512:
                rs = PesitAuditLogDAOImpl.getAuditLogsBeforeDate(conn, ts);
                break;
        }
        return rs;
    }
	 
	  /**
	   * The result is the deleted-row count from the PeSIT purge for type 512; any other type
	   * returns 0 without running a query.
	   */
	  public static int purge(Connection conn,Timestamp ts,int typeLog)throws DAOException
	  {                
		  
		  int delRows = 0;
	        switch (typeLog)
	        {
	            case 512:
	            	delRows = PesitAuditLogDAOImpl.purge(conn, ts);
	                break;
	        }  
	        return delRows;
	       
	    }  
}
