/*
 * Static data-access entry points for antivirus audit log records. Each method takes a connection
 * from RDBMSDataSource and delegates to AntivirusAuditLogDAOImpl, turning SQLException into
 * DAOException. The read methods and purge close their connection with try-with-resources. insert
 * commits, rolls back and closes its connection explicitly. getAuditLogsBeforeDate reports failure
 * inside the returned ResultSetContext instead of throwing.
 */
package com.evtenia.ga.service.log.antivirus;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AntivirusAuditLogController {
	/**
	 * Returns the list the DAO gives for this id alone, whereas getDetails also narrows by pid to
	 * a single record.
	 */
	protected static List<AntivirusAuditLogVO> getLogs(long id) throws DAOException {
		try (Connection conn=RDBMSDataSource.getConnection()){
			return AntivirusAuditLogDAOImpl.getDetails (conn,id);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}
	protected static AntivirusAuditLogVO getDetails(long id,short pid) throws DAOException {
		try (Connection conn=RDBMSDataSource.getConnection()){
			return AntivirusAuditLogDAOImpl.getDetails (conn,id,pid);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}
	protected static GenericSearchResults<AntivirusAuditLogVO> getAuditLogs(FilterRequest request) throws DAOException {
		// count and logs are declared outside the try so that the result can be built after the
		// connection closes.
		int count=0;
		List<AntivirusAuditLogVO> logs = new ArrayList<>();
		try (Connection conn=RDBMSDataSource.getConnection()){
			// The total is counted first with the same filters and domains, so the offset can be
			// corrected against it before the page is read.
			count=AntivirusAuditLogDAOImpl.getAuditLogCount(conn, request.getFilters(), request.getDomains());
			int offset=request.getOffset(); 
			// The corrected offset is what the page query below reads.
			offset=LazyDataUtilities.determineProperOffset(count,request.getItemsPerPage(),offset);
			logs = new ArrayList<>(100);
			// The page query is skipped when nothing matches, so the result is then a count of 0
			// with an empty list.
			if (count>0) {
				logs=AntivirusAuditLogDAOImpl.getAuditLogs(conn, request.getFilters(), request.getDomains(), offset, request.getItemsPerPage(), request.getSortColumn(), request.getSortOrder());
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return new GenericSearchResults<>(count,logs);
	}
	protected static void insert(List<AntivirusAuditLogVO> logs) throws DAOException {
		// conn stays null if getConnection(false) fails, and that null then reaches rollback and
		// closeConnection.
		Connection conn=null;
		try {
			conn=RDBMSDataSource.getConnection(false);
			// The whole list is inserted before a single commit. A DAOException from insert or
			// commit triggers rollback and is rethrown.
			AntivirusAuditLogDAOImpl.insert(conn,logs);
			RDBMSDataSource.commit (conn);
		} catch (DAOException e) {
			RDBMSDataSource.rollback (conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection (conn);
		}
	}
	protected static void prepareData(AntivirusAuditLogVO log) {
		log.setFilePath (StringUtilities.shorten (log.getFilePath(),256,128));
		// Null characters are scrubbed from the remarks before chop, with 256 as the limit.
		log.setRemarks (StringUtilities.chop (RDBMSUtilities.scrubNullChars(log.getRemarks()),256));
	}
	
	protected static ResultSetContext getAuditLogsBeforeDate(Timestamp date) {
		ResultSetContext context=new ResultSetContext();
		// If obtaining the connection or running the query throws DAOException, the fresh context
		// from above carries the exception, so callers must check it.
		try {
			context=AntivirusAuditLogDAOImpl.getAuditLogsBeforeDate (RDBMSDataSource.getConnection(),date);
		} catch (DAOException e) {
			context.setException(e);
		}
		return context;
	}
	protected static int purge(Timestamp date) throws DAOException {
		try (Connection conn=RDBMSDataSource.getConnection()){
			return AntivirusAuditLogDAOImpl.purge (conn,date);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}
}
