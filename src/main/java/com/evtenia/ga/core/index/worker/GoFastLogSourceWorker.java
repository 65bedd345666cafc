/*
 * Connects GoFast audit log records to the global log index. Each SourceWorker hook goes to a
 * static GoFastAuditLogDAO method, and each row becomes a GoFastSourceDataImpl. The class keeps no
 * state beyond the manager held by the superclass. Every query and update runs on the connection
 * the caller passes in.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;
import com.evtenia.ga.data.db.auditlog.service.GoFastAuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GoFastSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class GoFastLogSourceWorker extends SourceWorker {
  
  public static final String ID = "gofast";

  public GoFastLogSourceWorker(GlobalLogIndexManager manager) {
    super(manager);
  }
  
  /**
   * start and count pass through unchanged; GoFastAuditLogDAO defines the paging.
   */
  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException {
    return GoFastAuditLogDAO.getUnindexedLogs(conn, start, count);
  }

  public String getWorkerId() {
    return ID;
  }

  /**
   * Requires the GoFastAuditLogVO rows that retrieveData yields; any other subtype throws
   * ClassCastException.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) throws DAOException 
  {
    return new GoFastSourceDataImpl((GoFastAuditLogVO)logVO);
  }
  
  /**
   * The caller's connection is used as is, neither committed nor closed here, and the ids and
   * status pass through unchanged.
   */
  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException {
    GoFastAuditLogDAO.updateIndexedStatus(conn, logIds, logIndexStatus);
  }

  @Override
  public int getUnindexedCount(Connection conn) throws DAOException {
    return GoFastAuditLogDAO.getUnindexedLogCount(conn);
  }
}
