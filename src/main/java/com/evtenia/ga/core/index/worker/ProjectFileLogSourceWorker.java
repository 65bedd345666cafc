/*
 * Connects project file event records to the global log index. Each SourceWorker hook goes to a
 * static JobFileAuditDAO method, and each JobFileEventVO row is wrapped in a
 * ProjectFileDataSourceImpl. No state is kept beyond the manager held by the superclass. Every
 * call uses the connection supplied by the caller.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.JobFileAuditDAO;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.ProjectFileDataSourceImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class ProjectFileLogSourceWorker extends SourceWorker 
{
  public static final String ID = "projectfile";

  public ProjectFileLogSourceWorker(GlobalLogIndexManager manager) 
  {
    super(manager);
  }

  /**
   * start and count pass through unchanged; JobFileAuditDAO.getUnindexedLogs defines the paging.
   */
  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException 
  {
    return JobFileAuditDAO.getUnindexedLogs(conn, start, count);
  }

  public String getWorkerId() 
  {
    return ID;
  }

  /**
   * The cast holds only for the JobFileEventVO rows that retrieveData returns; any other subtype
   * throws ClassCastException.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) throws DAOException 
  {
    return new ProjectFileDataSourceImpl((JobFileEventVO)logVO);
  }

  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException 
  {
    // The ids and status pass unchanged to JobFileAuditDAO on the caller's connection, which is
    // neither committed nor closed here.
    JobFileAuditDAO.updateIndexedStatus(conn, logIds, logIndexStatus);
  }

  public int getUnindexedCount(Connection conn) throws DAOException 
  {
    return JobFileAuditDAO.getUnindexedLogCount(conn);
  }
}
