/*
 * Connects GoDrive audit records to the global log index. Rows come from GoDriveAuditLogDAO as raw
 * event data. Unlike a direct cast, each row is decoded and unmarshalled into a GoDriveAuditLogVO
 * before being wrapped as source data. Counting and status updates also go through
 * GoDriveAuditLogDAO on the connection the caller supplies.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.auditlog.godrive.AuditLogMarshaller;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditDataVO;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogDAO;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GoDriveSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public class GoDriveLogSourceWorker extends SourceWorker 
{
  public static final String ID = "godrive";

  public GoDriveLogSourceWorker(GlobalLogIndexManager manager) 
  {
    super(manager);
  }

  /**
   * Rows come from the global-index query, and currentRowToSourceData casts them to
   * GoDriveAuditDataVO.
   */
  public List<IndexLogVO> retrieveData(Connection conn, int start, int count) throws DAOException 
  {
    return GoDriveAuditLogDAO.getLogsForGlobalIndex(conn, start, count);
  }

  public String getWorkerId() 
  {
    return ID;
  }

  /**
   * Builds the source data in three steps: decode the row's event bytes as UTF-8 text, unmarshall
   * that text into a GoDriveAuditLogVO, and wrap the result in GoDriveSourceDataImpl.
   */
  protected SourceData currentRowToSourceData(IndexLogVO logVO) throws DAOException 
  {
    try
    {
      String logData = new String(((GoDriveAuditDataVO)logVO).getEventLogData(), "UTF-8");
      GoDriveAuditLogVO unmarshall = AuditLogMarshaller.unmarshall(logData);
      return new GoDriveSourceDataImpl(unmarshall);
    } 
    catch (IOException e)
    {
      // An IOException, which includes UnsupportedEncodingException from the String constructor,
      // is rethrown as DAOException with the same message and cause, since that is the only
      // checked exception this method declares.
      throw new DAOException(e.getMessage(), e);
    }
  }

  public void commit(Connection conn, List<AuditRecordID> logIds, AuditLogIndexStatus logIndexStatus) throws DAOException 
  {
    // The ids and status go unchanged to the global-index status update on the caller's
    // connection.
    GoDriveAuditLogDAO.updateGlobalIndexedStatus(conn, logIds, logIndexStatus);
  }

  public int getUnindexedCount(Connection conn) throws DAOException 
  {
    return GoDriveAuditLogDAO.getUnindexedLogCount(conn);
  }

}
