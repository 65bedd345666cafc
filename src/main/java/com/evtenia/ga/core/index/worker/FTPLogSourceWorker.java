/*
 * Connects FTP audit log records to the global log index. Each SourceWorker hook maps to the FTP
 * variant of an AuditLogDAO query, and each row becomes an FTPSourceDataImpl. No state is held
 * beyond the manager passed to the superclass. The connection always comes from the caller.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GFTPAuditLogVO;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.FTPSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class FTPLogSourceWorker extends SourceWorker {
  
  public static final String ID = "ftp";

  public FTPLogSourceWorker(GlobalLogIndexManager manager) {
    super(manager);
  }

  public String getWorkerId() {
    return ID;
  }

  /**
   * The ids and status pass unchanged to the FTP status update; conn stays owned by the caller.
   */
  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException 
  {
    AuditLogDAO.updateFTPIndexedStatus(conn, logIds, logIndexStatus);
  }

  /**
   * Assumes the row is a GFTPAuditLogVO as returned by retrieveData; any other type throws
   * ClassCastException.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) 
  {
    return new FTPSourceDataImpl((GFTPAuditLogVO)logVO);
  }

  /**
   * start and count are forwarded as given; their meaning is defined by
   * AuditLogDAO.getUnindexedFTPLogs.
   */
  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException 
  {
    return AuditLogDAO.getUnindexedFTPLogs(conn, start, count);
  }

  @Override
  public int getUnindexedCount(Connection conn) throws DAOException 
  {
   return AuditLogDAO.getUnindexedFTPLogCount(conn);
  }
}
