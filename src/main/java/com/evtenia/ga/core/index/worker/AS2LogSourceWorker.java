/*
 * Connects AS2 audit log records to the global log index. It binds the SourceWorker hooks to the
 * AS2 queries in AuditLogDAO and to AS2SourceDataImpl. It keeps no state beyond the manager passed
 * to the superclass, so each call goes straight to the database on the connection the caller
 * supplies. A SourceWorkerRunnable can run it by passing it to GlobalLogAPI.indexLogs.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.AS2SourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class AS2LogSourceWorker extends SourceWorker 
{
  public static final String ID = "as2";

  public AS2LogSourceWorker(GlobalLogIndexManager manager) 
  {
    super(manager);
  }

  public String getWorkerId() 
  {
    return ID;
  }

  /**
   * The caller owns conn; this method neither opens nor closes it, and passes the ids and status
   * unchanged to the AS2 status update.
   */
  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException 
  {
    AuditLogDAO.updateAS2IndexedStatus(conn, logIds, logIndexStatus);
  }

  /**
   * The cast holds only for rows that retrieveData returned; any other IndexLogVO subtype throws
   * ClassCastException here.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO)
  {
    return new AS2SourceDataImpl((AS2AuditLogVO)logVO);
  }

  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException
  {
    return AuditLogDAO.getUnindexedAS2Logs(conn, start, count);
  }

  @Override
  public int getUnindexedCount(Connection conn) throws DAOException
  {
    return AuditLogDAO.getUnindexedAS2LogCount(conn);
  }
}
