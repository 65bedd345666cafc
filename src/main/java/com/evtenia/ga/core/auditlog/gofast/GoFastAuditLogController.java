/*
 * Runs each GoFast audit-log operation on its own JDBC connection from RDBMSDataSource, passing it
 * to the matching GoFastAuditLogDAO method. Every method except getAuditLogsBeforeDate closes that
 * connection in a finally block, so it is released whether the DAO returns or throws.
 * DAOExceptions propagate to the caller, except in getAuditLogsBeforeDate, which reports them
 * inside its result.
 */
package com.evtenia.ga.core.auditlog.gofast;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.j2ee.forms.AuditLogStatistics;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;
import com.evtenia.ga.data.db.auditlog.service.GoFastAuditLogDAO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public class GoFastAuditLogController {
	protected static ResultSetContext getAuditLogsBeforeDate(Timestamp date) {
		ResultSetContext rsc = new ResultSetContext();
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			rsc.setConnection(con);
			// This replaces the context that just received the connection with the one the DAO
			// returns, and the connection is left open for reading the result set.
			rsc = GoFastAuditLogDAO.getAuditLogsBeforeDate(con, date);
		} catch (DAOException d) {
			// If the DAO call threw, the original context still holds the connection, and the
			// exception is added to it. If getConnection itself threw, the context holds only the
			// exception.
			rsc.setException(d);
		}
		return rsc;
	}

	protected static void save(GoFastAuditLogVO log) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			long id = GoFastAuditLogDAO.insert(con, log);
			// The id generated by the insert is written back into the caller's object, which is
			// how save reports the new event id.
			log.setEventId(id);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static int purge(Timestamp ts) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			// The returned value is the count that GoFastAuditLogDAO.purge reports for the
			// timestamp, returned before the finally block closes the connection.
			return GoFastAuditLogDAO.purge(con, ts);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static AuditLogStatistics getStats(Timestamp from, Timestamp to) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return GoFastAuditLogDAO.getStats(con, from, to);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static GoFastAuditLogVO getDetails(String id) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return GoFastAuditLogDAO.getDetails(con, id);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static List<AuditLogVO> searchByTrackingId(String trackingId, Timestamp ts, int firstRecordIndex, int pageSize) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			// Paging is passed straight through. firstRecordIndex is the offset into the matches
			// and pageSize is the number of rows to return.
			return GoFastAuditLogDAO.searchByTrackingId(con, trackingId, ts, firstRecordIndex, pageSize);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static void updateIndexedStatus(List<AuditRecordID> logs, AuditLogIndexStatus indexStatus) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			GoFastAuditLogDAO.updateIndexedStatus(con, logs, indexStatus);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static void resetIndexed() throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			// The indexed flag is reset through one DAO call on one connection. Neither filter nor
			// argument limits which records it touches.
			GoFastAuditLogDAO.resetIndexed(con);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
}
