/*
 * Connects HTTPS audit log records to the global log index. Each SourceWorker hook maps to the
 * HTTPS variant of an AuditLogDAO query, and each row becomes an HTTPSSourceDataImpl. No state is
 * held beyond the manager passed to the superclass. Each database call uses the connection the
 * caller supplies.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.HTTPSSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class HTTPSLogSourceWorker extends SourceWorker
{
  public static final String ID = "https";

  public HTTPSLogSourceWorker(GlobalLogIndexManager manager) {
    super(manager);
  }

  /**
   * start and count are forwarded as given to AuditLogDAO.getUnindexedHTTPSLogs.
   */
  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException {
    return AuditLogDAO.getUnindexedHTTPSLogs(conn, start, count);
  }

  public String getWorkerId() {
    return ID;
  }

  /**
   * Assumes the row is a GHTTPSAuditLogVO as returned by retrieveData; any other type throws
   * ClassCastException.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) {
    return new HTTPSSourceDataImpl((GHTTPSAuditLogVO)logVO);
  }

  /**
   * The ids and status pass unchanged to the HTTPS status update; conn remains owned by the
   * caller.
   */
  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException 
  {
    AuditLogDAO.updateHTTPSIndexedStatus(conn, logIds, logIndexStatus);
  }

  @Override
  public int getUnindexedCount(Connection conn) throws DAOException {
    return AuditLogDAO.getUnindexedHTTPSLogCount(conn);
  }
}
