/*
 * Plugs service level agreement log rows into SourceWorker's indexing loop, with
 * ServiceLevelAgreementLogDAO as the only store this worker reads from and writes to. It pages
 * unindexed rows and counts them. Each row becomes a ServiceLevelAgreementLogSourceDataImpl for
 * the manager, and processed record ids are marked with the given index status.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataImpl;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogDAO;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;

import java.sql.Connection;
import java.util.List;

public class ServiceLevelAgreementLogSourceWorker extends SourceWorker {

	public static final String ID = "servicelevelagreementlog";
	
	public ServiceLevelAgreementLogSourceWorker(GlobalLogIndexManager manager) {
		super(manager);
	}
 
	public List<IndexLogVO> retrieveData(Connection connection, int first, int batch_size) throws DAOException {
		// The paging arguments pass to the DAO unchanged; this worker applies no batch limit of
		// its own.
		return ServiceLevelAgreementLogDAO.getUnindexedLogs(connection, first, batch_size);
	}

	public String getWorkerId() {
		return ID;
	}

	protected SourceData currentRowToSourceData(IndexLogVO rs)
			throws DAOException {
		// A ServiceLevelAgreementLogVO is required here; any other row type raises
		// ClassCastException, which execute does not catch.
		return new ServiceLevelAgreementLogSourceDataImpl((ServiceLevelAgreementLogVO) rs);
	}

	public void commit(Connection connection, List<AuditRecordID> collection,
			AuditLogIndexStatus status) throws DAOException {
		ServiceLevelAgreementLogDAO.updateIndexedStatus(connection, collection, status);
	}

	public int getUnindexedCount(Connection connection) throws DAOException {
		return ServiceLevelAgreementLogDAO.getUnindexedLogCount(connection);
	} 
}
