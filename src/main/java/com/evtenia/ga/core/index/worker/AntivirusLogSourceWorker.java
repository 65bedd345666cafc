/*
 * Connects antivirus audit log records to the global log index. Paging, counting and status
 * updates are delegated to the static AntivirusAuditLogWorker methods. Each row is wrapped in an
 * AntivirusLogSourceDataImpl. The class keeps no fields beyond what the superclass holds, so each
 * call goes to the database on the connection the caller supplies.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.AntivirusLogSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogVO;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogWorker;

import java.sql.Connection;
import java.util.List;

public class AntivirusLogSourceWorker extends SourceWorker 
{
  public static final String ID = "antivirus";

  public AntivirusLogSourceWorker(GlobalLogIndexManager manager) 
  {
    super(manager);
  }

  /**
   * start and count pass through unchanged; the paging rules belong to
   * AntivirusAuditLogWorker.getUnindexedLogs.
   */
  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException 
  {
    return AntivirusAuditLogWorker.getUnindexedLogs(conn, start, count);
  }

  public String getWorkerId() 
  {
    return ID;
  }

  /**
   * Works only on AntivirusAuditLogVO rows such as those retrieveData returns; any other subtype
   * throws ClassCastException.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) 
  {
    return new AntivirusLogSourceDataImpl((AntivirusAuditLogVO)logVO);
  }

  /**
   * Uses the caller's connection without committing or closing it, and passes the ids and status
   * unchanged.
   */
  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException 
  {
    AntivirusAuditLogWorker.updateIndexedStatus(conn, logIds, logIndexStatus);
  }

  public int getUnindexedCount(Connection conn) throws DAOException 
  {
    return AntivirusAuditLogWorker.getUnindexedLogCount(conn);
  }
}
