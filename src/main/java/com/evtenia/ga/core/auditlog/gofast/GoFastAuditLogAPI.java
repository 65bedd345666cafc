/*
 * Public static entry point for GoFast audit-log storage. Each method forwards its arguments
 * unchanged to the same-named method of GoFastAuditLogController. That controller keeps its
 * methods protected, so code outside this package reaches them through this class.
 */
package com.evtenia.ga.core.auditlog.gofast;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.j2ee.forms.AuditLogStatistics;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;

import java.sql.Timestamp;
import java.util.List;

public class GoFastAuditLogAPI {
	/**
	 * Unlike the other methods, this one declares no DAOException. A failure is instead stored
	 * inside the returned ResultSetContext, and the connection used for the query is not closed by
	 * this call.
	 */
	public static ResultSetContext getAuditLogsBeforeDate(Timestamp date) {
		return GoFastAuditLogController.getAuditLogsBeforeDate(date);
	}

	/**
	 * After a successful call, the passed object carries the event id produced by the insert.
	 */
	public static void save(GoFastAuditLogVO log) throws DAOException {
		GoFastAuditLogController.save(log);
	}

	public static int purge(Timestamp ts) throws DAOException {
		return GoFastAuditLogController.purge(ts);
	}

	public static AuditLogStatistics getStats(Timestamp from, Timestamp to) throws DAOException {
		return GoFastAuditLogController.getStats(from, to);
	}

	public static GoFastAuditLogVO getDetails(String id) throws DAOException {
		return GoFastAuditLogController.getDetails(id);
	}

	public static List<AuditLogVO> searchByTrackingId(String trackingId, Timestamp ts, int firstRecordIndex, int pageSize) throws DAOException {
		return GoFastAuditLogController.searchByTrackingId(trackingId, ts, firstRecordIndex, pageSize);
	}

	/**
	 * The given index status is applied to every record id in the list in a single call.
	 */
	public static void updateIndexedStatus(List<AuditRecordID> logs, AuditLogIndexStatus indexStatus) throws DAOException {
		GoFastAuditLogController.updateIndexedStatus(logs, indexStatus);
	}

	public static void resetIndexed() throws DAOException {
		GoFastAuditLogController.resetIndexed();
	}
}
