/*
 * Connects PeSIT audit log records to the global log index. Each SourceWorker hook maps to the
 * Pesit variant of an AuditLogDAO query, and each row becomes a PesitSourceDataImpl. The class
 * holds no state beyond the manager given to the superclass. Every call runs on the connection the
 * caller supplies.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.PesitSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class PesitLogSourceWorker extends SourceWorker 
{
  public static final String ID = "pesit";

  public PesitLogSourceWorker(GlobalLogIndexManager manager)
  {
    super(manager);
  }

  /**
   * Only PesitAuditLogVO rows, such as those retrieveData returns, pass this cast; any other
   * subtype throws ClassCastException.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) throws DAOException 
  {
    return new PesitSourceDataImpl((PesitAuditLogVO)logVO);
  }

  public String getWorkerId()
  {
    return ID;
  }

  public int getUnindexedCount(Connection conn) throws DAOException
  {
    return AuditLogDAO.getUnindexedPesitLogCount(conn);
  }

  /**
   * limit plays the role that count plays in the other workers and, like start, is passed
   * unchanged to the DAO.
   */
  public List<IndexLogVO> retrieveData(Connection conn, int start, int limit) throws DAOException
  {
    return AuditLogDAO.getUnindexedPesitLogs(conn, start, limit);
  }

  /**
   * The ids and status go unchanged to the Pesit status update on the caller's connection.
   */
  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException 
  {
    AuditLogDAO.updatePesitIndexedStatus(conn, logIds, logIndexStatus);
  }

}
