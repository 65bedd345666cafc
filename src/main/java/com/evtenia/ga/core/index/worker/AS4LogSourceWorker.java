/*
 * Connects AS4 audit log records to the global log index. Each SourceWorker hook goes to the
 * static AS4AuditLogWorker queries, and each row becomes an AS4SourceDataImpl. The class holds no
 * state of its own beyond the manager given to the superclass. Every database call runs on the
 * connection passed in by the caller.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogWorker;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.AS4SourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class AS4LogSourceWorker extends SourceWorker 
{

  public static final String ID = "as4";

  public AS4LogSourceWorker(GlobalLogIndexManager manager) 
  {
    super(manager);
  }

  public String getWorkerId() 
  {
    return ID;
  }

  /**
   * The ids and status go unchanged to AS4AuditLogWorker on the caller's connection, which this
   * method neither commits nor closes.
   */
  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException
  {
    AS4AuditLogWorker.updateIndexedStatus(conn, logIds, logIndexStatus);
  }

  /**
   * Expects the AS4AuditLogVO rows that retrieveData returns; any other IndexLogVO subtype fails
   * the cast with ClassCastException.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) throws DAOException
  {
    return new AS4SourceDataImpl((AS4AuditLogVO)logVO);
  }

  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException 
  {
    return AS4AuditLogWorker.getUnindexedLogs(conn, start, count);
  }

  @Override
  public int getUnindexedCount(Connection conn) throws DAOException {
    return AS4AuditLogWorker.getUnindexedLogCount(conn);
  }

}
