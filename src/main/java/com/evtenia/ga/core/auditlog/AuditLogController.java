/*
 * Runs the audit-log queries behind AuditLogAPI, taking one JDBC connection per call from
 * RDBMSDataSource. The seven protocol search methods share one pattern: count the rows matching
 * the request's filters and domains, correct the requested offset against that count, fetch a
 * single page only when the count is positive, and return the page together with the total in
 * AuditLogSearchResults. Non-DAO failures are wrapped in DAOException, so callers handle one
 * checked type. Every method except getAuditLogsBeforeDate releases its connection before
 * returning, either in a finally block or through try-with-resources.
 */
package com.evtenia.ga.core.auditlog;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AuditLogController {

  /**
   * Counting first lets the page query be skipped when nothing matches and supplies the total
   * reported alongside the page; both queries run on the same connection with the same filters and
   * domains, so the total and the page describe the same selection.
   */
  protected static AuditLogSearchResults getAS2AuditLogs(AuditLogSearchRequest pSearchRequest) throws DAOException {
    Connection conn = null;
    List as2AuditLogs = null;
    try {
      conn = RDBMSDataSource.getConnection();
      int totalAS2AuditLogCount = AuditLogDAO.getAS2AuditLogCount(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains());
      
      int offset = pSearchRequest.getOffset();
      // The corrected offset returned by this call is what gets used below.
      // It keeps the requested page within the total count.
      offset = LazyDataUtilities.determineProperOffset(totalAS2AuditLogCount, pSearchRequest.getItemsPerPage(), offset);
      
      // This list is returned as it is only when the count is zero. An empty search therefore
      // yields a non-null empty list with a total of 0, and no page query is sent.
      as2AuditLogs = new ArrayList<>(100);
      if (totalAS2AuditLogCount > 0) {
        // The corrected offset, page size, sort column, sort order and the load-associations flag
        // all come from the request; only the offset has been adjusted.
        as2AuditLogs = AuditLogDAO.getAS2AuditLogs(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains(), 
          offset, pSearchRequest.getItemsPerPage(), pSearchRequest.getSortColumn(),
          pSearchRequest.getSortOrder(), pSearchRequest.isLoadAssociations());
      }
      
      return new AuditLogSearchResults(as2AuditLogs, totalAS2AuditLogCount);
    }
    catch (DAOException daoEx) {
      throw daoEx;
    }
    catch (Exception e) {
      // Any other failure, such as an SQLException or a runtime exception from the DAO, is wrapped
      // in a DAOException.
      throw new DAOException(e);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }

  /**
   * Same count, offset-correction and page steps as getAS2AuditLogs, run against the HTTPS count
   * and rows.
   */
  protected static AuditLogSearchResults getHTTPSAuditLogs(AuditLogSearchRequest pSearchRequest) throws DAOException {
    Connection conn = null;
    List httpsAuditLogs = null;
    try {
      conn = RDBMSDataSource.getConnection();
      int totalHTTPSAuditLogCount = AuditLogDAO.getHTTPSAuditLogCount(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains());
      
      int offset = pSearchRequest.getOffset();
      offset = LazyDataUtilities.determineProperOffset(totalHTTPSAuditLogCount, pSearchRequest.getItemsPerPage(), offset);
      
      httpsAuditLogs = new ArrayList<>(100);
      if (totalHTTPSAuditLogCount > 0) {
        httpsAuditLogs = AuditLogDAO.getHTTPSAuditLogs(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains(),
                                                       offset, pSearchRequest.getItemsPerPage(),
                                                       pSearchRequest.getSortColumn(), pSearchRequest.getSortOrder(),
                                                       pSearchRequest.isLoadAssociations());
      }

      return new AuditLogSearchResults(httpsAuditLogs, totalHTTPSAuditLogCount);
    }
    catch (DAOException daoEx) {
      throw daoEx;
    }
    catch (Exception e) {
      throw new DAOException(e);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }
  
  /**
   * Same steps as getAS2AuditLogs, run against the FTP count and rows.
   */
  protected static AuditLogSearchResults getFTPAuditLogs(AuditLogSearchRequest pSearchRequest) throws DAOException {
    Connection conn = null;
    List ftpAuditLogs  = null;
    try {
      conn = RDBMSDataSource.getConnection();
      int totalFTPAuditLogCount = AuditLogDAO.getFTPAuditLogCount(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains());
      
      int offset = pSearchRequest.getOffset();
      offset = LazyDataUtilities.determineProperOffset(totalFTPAuditLogCount, pSearchRequest.getItemsPerPage(), offset);
      
      ftpAuditLogs = new ArrayList<>(100);
      if (totalFTPAuditLogCount > 0) {
        ftpAuditLogs = AuditLogDAO.getFTPAuditLogs(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains(), 
                                                   offset, pSearchRequest.getItemsPerPage(), 
                                                   pSearchRequest.getSortColumn(),
                                                   pSearchRequest.getSortOrder(), pSearchRequest.isLoadAssociations());
      }
      
      return new AuditLogSearchResults(ftpAuditLogs, totalFTPAuditLogCount);
    }
    catch (DAOException daoEx) {
      throw daoEx;
    }
    catch (Exception e) {
      throw new DAOException(e);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }
  
  /**
   * Same steps as getAS2AuditLogs, run against the FTPS count and rows.
   */
  protected static AuditLogSearchResults getFTPSAuditLogs(AuditLogSearchRequest pSearchRequest) throws DAOException {
    Connection conn = null;
    List ftpsAuditLogs  = null;
    try {
      conn = RDBMSDataSource.getConnection();
      int totalFTPSAuditLogCount = AuditLogDAO.getFTPSAuditLogCount(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains());
      
      int offset = pSearchRequest.getOffset();
      offset = LazyDataUtilities.determineProperOffset(totalFTPSAuditLogCount, pSearchRequest.getItemsPerPage(), offset);
      
      ftpsAuditLogs = new ArrayList<>(100);
      if (totalFTPSAuditLogCount > 0) {
        ftpsAuditLogs = AuditLogDAO.getFTPSAuditLogs(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains(), 
                                                     offset, pSearchRequest.getItemsPerPage(), 
                                                     pSearchRequest.getSortColumn(),
                                                     pSearchRequest.getSortOrder(), pSearchRequest.isLoadAssociations());
      }

      return new AuditLogSearchResults(ftpsAuditLogs, totalFTPSAuditLogCount);
    }
    catch (DAOException daoEx) {
      throw daoEx;
    }
    catch (Exception e) {
      throw new DAOException(e);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }

  /**
   * Same steps as getAS2AuditLogs, run against the SFTP count and rows.
   */
  protected static AuditLogSearchResults getSFTPAuditLogs(AuditLogSearchRequest pSearchRequest) throws DAOException {
    Connection conn = null;
    List sftpAuditLogs  = null;
    try {
      conn = RDBMSDataSource.getConnection();
      int totalSFTPAuditLogCount = AuditLogDAO.getSFTPAuditLogCount(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains());

      int offset = pSearchRequest.getOffset();
      offset = LazyDataUtilities.determineProperOffset(totalSFTPAuditLogCount, pSearchRequest.getItemsPerPage(), offset);

      sftpAuditLogs = new ArrayList<>(100);
      if (totalSFTPAuditLogCount > 0) {
        sftpAuditLogs = AuditLogDAO.getSFTPAuditLogs(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains(),
          offset, pSearchRequest.getItemsPerPage(),
          pSearchRequest.getSortColumn(),
          pSearchRequest.getSortOrder(), pSearchRequest.isLoadAssociations());
      }

      return new AuditLogSearchResults(sftpAuditLogs, totalSFTPAuditLogCount);
    }
    catch (DAOException daoEx) {
      throw daoEx;
    }
    catch (Exception e) {
      throw new DAOException(e);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }

  /**
   * Same steps as getAS2AuditLogs, run against the GoFast count and rows.
   */
  protected static AuditLogSearchResults getGoFastAuditLogs(AuditLogSearchRequest pSearchRequest) throws DAOException {
    Connection conn = null;
    List gofastAuditLogs  = null;
    try {
      conn = RDBMSDataSource.getConnection();
      int totalGoFastAuditLogCount = AuditLogDAO.getGoFastAuditLogCount(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains());

      int offset = pSearchRequest.getOffset();
      offset = LazyDataUtilities.determineProperOffset(totalGoFastAuditLogCount, pSearchRequest.getItemsPerPage(), offset);

      gofastAuditLogs = new ArrayList<>(100);
      if (totalGoFastAuditLogCount > 0) {
        gofastAuditLogs = AuditLogDAO.getGoFastAuditLogs(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains(),
          offset, pSearchRequest.getItemsPerPage(),
          pSearchRequest.getSortColumn(),
          pSearchRequest.getSortOrder(), pSearchRequest.isLoadAssociations());
      }

      return new AuditLogSearchResults(gofastAuditLogs, totalGoFastAuditLogCount);
    }
    catch (DAOException daoEx) {
      throw daoEx;
    }
    catch (Exception e) {
      throw new DAOException(e);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }

  protected static AuditLogSearchResults getPesitAuditLogs(AuditLogSearchRequest pSearchRequest) throws DAOException {
    List pesitAuditLogs  = null;
    // Here try-with-resources closes the connection, so an SQLException thrown while closing
    // reaches the generic catch and is wrapped like any other failure.
    try (Connection conn = RDBMSDataSource.getConnection()) {
      int totalPesitAuditLogCount = AuditLogDAO.getPesitAuditLogCount(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains());

      int offset = pSearchRequest.getOffset();
      offset = LazyDataUtilities.determineProperOffset(totalPesitAuditLogCount, pSearchRequest.getItemsPerPage(), offset);

      pesitAuditLogs = new ArrayList<>(100);
      if (totalPesitAuditLogCount > 0) {
        pesitAuditLogs = AuditLogDAO.getPesitAuditLogs(conn, pSearchRequest.getFilters(), pSearchRequest.getDomains(),
          offset, pSearchRequest.getItemsPerPage(),
          pSearchRequest.getSortColumn(),
          pSearchRequest.getSortOrder(), pSearchRequest.isLoadAssociations());
      }

      return new AuditLogSearchResults(pesitAuditLogs, totalPesitAuditLogCount);
    }
    catch (DAOException daoEx) {
      throw daoEx;
    }
    catch (Exception e) {
      throw new DAOException(e);
    }
  }

  /**
   * A DAOException from the DAO passes through unchanged. Only an SQLException, for example one
   * from Connection.close at the end of try-with-resources, is wrapped.
   */
  protected static PesitAuditLogVO getPesitAuditLogDetails(long pAuditId) throws DAOException {
    try (Connection conn = RDBMSDataSource.getConnection()) {
      return AuditLogDAO.getPesitAuditLogDetails(conn, pAuditId);
    }
    catch (SQLException sqlEx) {
      throw new DAOException(sqlEx);
    }
  }

  protected static List<PesitAuditLogVO> getPesitAuditLogsByTrackingID(String pTrackingID, Timestamp pSysdateMinusPattern, int pThreshold,
                                                                       int pFilterType) throws DAOException {
    try (Connection conn = RDBMSDataSource.getConnection()) {
      // The tracking ID, cutoff timestamp, threshold and filter type are forwarded as they are,
      // and the DAO's list is returned directly.
      return AuditLogDAO.getPesitAuditLogsByTrackingID(conn, pTrackingID, pSysdateMinusPattern, pThreshold, pFilterType);
    }
    catch (SQLException sqlEx) {
      throw new DAOException(sqlEx);
    }
  }

  protected static void save(AuditLogVO pAuditLog) throws DAOException {
    try (Connection conn = RDBMSDataSource.getConnection()) {
      // The record is written through the DAO on a connection that is closed as soon as the call
      // returns.
      AuditLogDAO.save(conn, pAuditLog);
    }
    catch (SQLException sqlEx) {
      throw new DAOException(sqlEx);
    }
  }

  protected static ResultSetContext getAuditLogsBeforeDate(Timestamp pSysdateMinusRetention, int pMaxRowsToProcess) {
    //we need a ResultSetContext in order to get back to the caller a valid
    // JDBC ResultSet and thereby be able to iterate over all the records
    ResultSetContext searchCtx = new ResultSetContext();
    try {
      // The connection is handed to the DAO and not closed here, because closing it would
      // invalidate the ResultSet that the returned context exposes for iteration.
      searchCtx = AuditLogDAO.getAuditLogsBeforeDate(RDBMSDataSource.getConnection(), pSysdateMinusRetention, pMaxRowsToProcess);
    }
    catch (DAOException e) {
      // When a DAOException occurs it is stored in the freshly created context instead of being
      // thrown, so callers must check the context for an exception before using it.
      searchCtx.setException(e);
    }

    return searchCtx;
  }

  protected static int purge(Timestamp pSysdateMinusRetention, int pMaxRowsToProcess) throws DAOException {
    int deletedItems = 0;
    try (Connection conn = RDBMSDataSource.getConnection()) {
      // The DAO's deleted-row count is returned directly, so the deletedItems local above plays no
      // part in the result.
      return AuditLogDAO.purge(conn, pSysdateMinusRetention, pMaxRowsToProcess);
    }
    catch (SQLException sqlEx) {
      // Unlike the other wrappers, this one passes the SQLException's message to the DAOException
      // as well as the exception itself.
      throw new DAOException(sqlEx.getMessage(), sqlEx);
    }
  }
}
