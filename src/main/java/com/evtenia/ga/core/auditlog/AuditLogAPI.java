/*
 * Public entry point for audit-log operations. Each static method forwards its arguments unchanged
 * to the matching protected method of AuditLogController, which it can reach because both are in
 * the same package, and returns that method's result. It adds no logic of its own, so paging,
 * sorting, connection handling and exception wrapping all happen in the controller. The search
 * methods take an AuditLogSearchRequest and return AuditLogSearchResults holding one page plus the
 * total match count. The rest look up Pesit records, save a record, or select and purge records
 * older than a retention timestamp.
 */
package com.evtenia.ga.core.auditlog;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;

import java.sql.Timestamp;
import java.util.List;

public class AuditLogAPI {

  public static AuditLogSearchResults getAS2AuditLogs
      (AuditLogSearchRequest pSearchRequest) throws DAOException {
    return AuditLogController.getAS2AuditLogs(pSearchRequest);
  }
  
  public static AuditLogSearchResults getHTTPSAuditLogs
      (AuditLogSearchRequest pSearchRequest) throws DAOException {
    return AuditLogController.getHTTPSAuditLogs(pSearchRequest);
  }
  
  public static AuditLogSearchResults getFTPAuditLogs
    (AuditLogSearchRequest pSearchRequest) throws DAOException {
    return AuditLogController.getFTPAuditLogs(pSearchRequest);
  }

  public static AuditLogSearchResults getFTPSAuditLogs
    (AuditLogSearchRequest pSearchRequest) throws DAOException {
    return AuditLogController.getFTPSAuditLogs(pSearchRequest);
  }

  public static AuditLogSearchResults getSFTPAuditLogs
    (AuditLogSearchRequest pSearchRequest) throws DAOException {
    return AuditLogController.getSFTPAuditLogs(pSearchRequest);
  }

  public static AuditLogSearchResults getGoFastAuditLogs
   (AuditLogSearchRequest pSearchRequest) throws DAOException {
    return AuditLogController.getGoFastAuditLogs(pSearchRequest);
  }

  public static AuditLogSearchResults getPesitAuditLogs
      (AuditLogSearchRequest pSearchRequest) throws DAOException {
    return AuditLogController.getPesitAuditLogs(pSearchRequest);
  }

  public static PesitAuditLogVO getPesitAuditLogDetails(long pAuditId) throws DAOException {
    return AuditLogController.getPesitAuditLogDetails(pAuditId);
  }

  /**
   * pThreshold and pFilterType are passed through uninterpreted; their meaning is set by the DAO
   * query that receives them.
   */
  public static List<PesitAuditLogVO> getPesitAuditLogsByTrackingID(String pTrackingID, Timestamp pSysdateMinusPattern, int pThreshold,
                                                                    int pFilterType) throws DAOException {
    return AuditLogController.getPesitAuditLogsByTrackingID(pTrackingID, pSysdateMinusPattern, pThreshold, pFilterType);
  }
  
  public static void save(AuditLogVO pAuditLog) throws DAOException {
    AuditLogController.save(pAuditLog);
  }

  /**
   * Declares no checked exception: a failure is reported inside the returned ResultSetContext,
   * which holds the JDBC result set the caller iterates over.
   */
  public static ResultSetContext getAuditLogsBeforeDate(Timestamp pSysdateMinusRetention, int pMaxRowsToProcess) {
    return AuditLogController.getAuditLogsBeforeDate(pSysdateMinusRetention, pMaxRowsToProcess);
  }

  /**
   * Returns the deleted-row count reported by the DAO, and any DAOException reaches the caller
   * unchanged.
   */
  public static int purge(Timestamp pSysdateMinusRetention, int pMaxRowsToProcess) throws DAOException {
    return AuditLogController.purge(pSysdateMinusRetention, pMaxRowsToProcess);
  }
}
