/*
 * Feeds SFTP audit log rows into the indexing loop inherited from SourceWorker. AuditLogDAO
 * supplies pages of unindexed rows and their count, and execute maps each row to an
 * SFTPSourceDataImpl for the manager. commit writes the given index status for the listed record
 * ids through the same DAO.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GSFTPAuditLogVO;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.SFTPSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

public class SFTPLogSourceWorker extends SourceWorker {

	public static final String ID = "sftp";
	
	public SFTPLogSourceWorker(GlobalLogIndexManager manager) {
		super(manager);
	}
 
	public List<IndexLogVO> retrieveData(Connection connection, int first, int batch_size) throws DAOException {
		return AuditLogDAO.getUnindexedSFTPLogs(connection, first, batch_size);
	}

	public String getWorkerId() {
		return ID;
	}

	protected SourceData currentRowToSourceData(IndexLogVO rs)
			throws DAOException {
		// Each row must be a GSFTPAuditLogVO; any other type fails the cast with a
		// ClassCastException that escapes execute's per-row DAOException handling.
		return new SFTPSourceDataImpl((GSFTPAuditLogVO) rs);
	}

	public void commit(Connection connection, List<AuditRecordID> sftpLogs,
			AuditLogIndexStatus indexStatus) throws DAOException {
		AuditLogDAO.updateSFTPIndexedStatus(connection, sftpLogs, indexStatus);
	}

	public int getUnindexedCount(Connection connection) throws DAOException {
		return AuditLogDAO.getUnindexedSFTPLogCount(connection);
	}

}
