/*
 * Connects FTPS audit log records to the global log index. Each SourceWorker hook maps to the FTPS
 * variant of an AuditLogDAO query, and each row becomes an FTPSSourceDataImpl. No state is held
 * beyond the manager given to the superclass. Each database call uses the connection the caller
 * supplies.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GFTPSAuditLogVO;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.FTPSSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class FTPSLogSourceWorker extends SourceWorker {

  public static final String ID = "ftps";

  public FTPSLogSourceWorker(GlobalLogIndexManager manager) {
    super(manager);
  }

  public String getWorkerId() {
    return ID;
  }

  /**
   * The ids and status pass unchanged to the FTPS status update; the caller keeps ownership of
   * conn.
   */
  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException 
  {
    AuditLogDAO.updateFTPSIndexedStatus(conn, logIds, logIndexStatus);
  }

  /**
   * Assumes the row is a GFTPSAuditLogVO as returned by retrieveData; any other type throws
   * ClassCastException.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) 
  {
    return new FTPSSourceDataImpl((GFTPSAuditLogVO)logVO);
  }

  /**
   * start and count are forwarded as given to AuditLogDAO.getUnindexedFTPSLogs.
   */
  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException 
  {
    return AuditLogDAO.getUnindexedFTPSLogs(conn, start, count);
  }

  @Override
  public int getUnindexedCount(Connection conn) throws DAOException 
  {
   return AuditLogDAO.getUnindexedFTPSLogCount(conn);
  }
}
