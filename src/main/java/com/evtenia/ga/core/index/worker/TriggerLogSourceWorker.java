/*
 * Indexes trigger log rows through SourceWorker's loop, but each row also needs its detail
 * records. TriggerLogDAO supplies pages, counts and status updates, while a TriggerDetailLogDAO
 * fetches each row's details before TriggerSourceDataImpl is built.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerDetailLogDAO;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;
import com.evtenia.ga.data.db.auditlog.sourcedata.TriggerSourceDataImpl;
import com.evtenia.ga.data.db.triggers.TriggerLogDAO;

import java.sql.Connection;
import java.util.List;

public class TriggerLogSourceWorker extends SourceWorker {

	public static final String ID = "trigger";
	
	private TriggerDetailLogDAO detailDAO = null;
	
	public TriggerLogSourceWorker(GlobalLogIndexManager manager) {
		super(manager);
		// The detail DAO is taken from the RDBMSDAOFactory singleton once per worker and reused
		// for every row.
		this.detailDAO = RDBMSDAOFactory.getInstance().getTriggerDetailLogDAO();
	}

	public List<IndexLogVO> retrieveData(Connection connection, int first, int batch_size) throws DAOException {
		return TriggerLogDAO.getUnindexedLogs(connection, first, batch_size);
	}

	public String getWorkerId() {
		return ID;
	}

	protected SourceData currentRowToSourceData(IndexLogVO rs)
			throws DAOException {
		try {
			// One details lookup per row, keyed by event id and trigger id, so a batch of n rows
			// costs n extra getDetails calls; rows must be TriggerLogVO or the casts throw
			// ClassCastException.
			List details = this.detailDAO.getDetails(((TriggerLogVO) rs).getEventId(), ((TriggerLogVO) rs).getTriggerId());
			return new TriggerSourceDataImpl((TriggerLogVO) rs, details);
		} catch(DAOException e) {
			throw e;
		}
	}

	public void commit(Connection connection, List<AuditRecordID> collection, AuditLogIndexStatus status) throws DAOException {
		TriggerLogDAO.updateIndexedStatus(connection, collection, status);
	}

	public int getUnindexedCount(Connection connection) throws DAOException {
		return TriggerLogDAO.getUnindexedLogCount(connection);
	}
}
