/*
 * Adapts job log rows to the indexing loop inherited from SourceWorker. JobDAO supplies pages of
 * unindexed rows and their count. execute turns each row into a ProjectJobLogSourceDataImpl and
 * hands it to the manager. commit writes the given index status for the listed record ids back
 * through JobDAO.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.ProjectJobLogSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;
import com.evtenia.ga.data.db.job.JobDAO;
import com.evtenia.ga.data.db.job.JobVO;

import java.sql.Connection;
import java.util.List;

public class ProjectJobLogSourceWorker extends SourceWorker {

	/**
	 * Returned by getWorkerId and printed in execute's debug messages.
	 */
	public static final String ID = "projectjoblog";
	
	public ProjectJobLogSourceWorker(GlobalLogIndexManager manager) {
		super(manager);
	}
 
	public List<IndexLogVO> retrieveData(Connection connection, int first, int batch_size) throws DAOException {
		return JobDAO.getUnindexedLogs(connection, first, batch_size);
	}

	public String getWorkerId() {
		return ID;
	}

	protected SourceData currentRowToSourceData(IndexLogVO rs)
			throws DAOException {
		// The cast requires retrieveData's rows to be JobVO; another IndexLogVO type throws
		// ClassCastException, which execute does not catch, unlike a DAOException.
		return new ProjectJobLogSourceDataImpl((JobVO) rs);
	}

	public void commit(Connection connection, List<AuditRecordID> collection, AuditLogIndexStatus status) throws DAOException {
		JobDAO.updateIndexedStatus(connection, collection, status);
	}

	public int getUnindexedCount(Connection connection) throws DAOException {
		return JobDAO.getUnindexedLogCount(connection);
	}
}
