/*
 * Static operations behind GlobalLogAPI that link the global Lucene index, held in
 * GlobalLogIndexManager's IndexWriterWrapper, to the indexed markers of the audit tables. flush
 * writes a buffer of records to the writer and records per-worker SUCCESS or FAILED statuses,
 * committing index and database together or rolling both back. createNewWriterLog inserts a NEW
 * global log row and resets the indexed state of each source it lists. indexLogs pulls one
 * worker's unindexed records in pages of up to 1000 and hands them to that worker's execute.
 */
package com.evtenia.ga.core.index;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogWorker;
import com.evtenia.ga.core.index.worker.SourceWorker;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.GlobalLogDAO;
import com.evtenia.ga.data.db.auditlog.GlobalLogStatus;
import com.evtenia.ga.data.db.auditlog.GlobalLogVO;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogDAO;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.JobFileAuditDAO;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;
import com.evtenia.ga.data.db.job.JobDAO;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogDAO;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.store.AlreadyClosedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalLogController {

	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalLogController.class);

	/**
	 * An empty buffer returns before locking. A record that throws anything other than
	 * AlreadyClosedException or IOException is logged and reported FAILED while the batch goes on;
	 * those two abort the batch and roll everything back. The buffer itself is not cleared here;
	 * GlobalLogIndexManager.flush does that in its finally.
	 */
	protected static void flush(final IndexWriterWrapper writer,
			final Collection<SourceWrapper> buffer) throws AlreadyClosedException, IOException, DAOException {
		if (buffer.size() <= 0)
			return;

		Connection conn = null;
		try {
			writer.lock();
			final Map<SourceWorker, List<AuditRecordID>> failed = new HashMap<SourceWorker, List<AuditRecordID>>(
					100);
			final Map<SourceWorker, List<AuditRecordID>> indexed = new HashMap<SourceWorker, List<AuditRecordID>>(
					buffer.size());

			synchronized (buffer) {
				for (final SourceWrapper wrapper : buffer) {
					try {
						GlobalLogDAO.indexRecord(writer, wrapper.getData());
						addToMap(indexed, wrapper);
					} catch (final AlreadyClosedException e) {
						throw e;
					} catch (final IOException e) {
						throw e;
					} catch (final Exception e) {
						addToMap(failed, wrapper);
						LOGGER.error("Error indexing record", e);
					}
				}
			}
			// No errors on write, so commit
			writer.prepareCommit();
			// Statuses written on this connection become permanent only through
			// RDBMSDataSource.commit after writer.commit; any exception before that rolls back
			// both the writer and this connection.
			conn = RDBMSDataSource.getConnection(false);
			// Example: worker A buffers ids 1, 2 and 3 and id 2 fails to index, so A.commit runs
			// with [2] as FAILED, then with [1, 3] as SUCCESS.
			for (final SourceWorker worker : failed.keySet()) {
				worker.commit(conn, failed.get(worker), AuditLogIndexStatus.FAILED);
			}
			for (final SourceWorker worker : indexed.keySet()) {
				worker.commit(conn, indexed.get(worker), AuditLogIndexStatus.SUCCESS);
			}
			writer.commit();
			RDBMSDataSource.commit(conn);
		} catch (final DAOException e) {
			try {
				writer.rollback();
			} catch (IOException e2) {
			}
			RDBMSDataSource.rollback(conn);
			throw e;
		} catch (final AlreadyClosedException e) {
			try {
				writer.rollback();
			} catch (IOException e2) {
			}
			RDBMSDataSource.rollback(conn);
			throw e;
		} catch (final IOException e) {
			try {
				writer.rollback();
			} catch (IOException e2) {
			}
			RDBMSDataSource.rollback(conn);
			throw e;
		} catch (final Exception e) {
			try {
				writer.rollback();
			} catch (IOException e2) {
			}
			RDBMSDataSource.rollback(conn);
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
			if (writer != null)
				writer.unlock();
		}
	}

	/**
	 * Groups entry IDs by their worker, creating a list of initial capacity 50 on a worker's first
	 * record.
	 */
	private static void addToMap(final Map<SourceWorker, List<AuditRecordID>> map, final SourceWrapper wrapper) {
		List<AuditRecordID> list = map.get(wrapper.getWorker());
		if (list == null) {
			list = new ArrayList<AuditRecordID>(50);
			map.put(wrapper.getWorker(), list);
		}
		list.add(wrapper.getData().getEntryId());
	}

	protected static void rebuild() throws Exception {
		// Only a system that is connected to a cluster and is not master is refused; a system not
		// connected to a cluster rebuilds locally.
		if (ClusterManager.getInstance().isConnected() && !ClusterManager.getInstance().isMaster()) {
			throw new Exception("Rebuilding can only occur on Cordinator System");
		}
		GlobalLogIndexManager.getInstance().rebuild();
	}

	protected static void start() throws Exception {
		GlobalLogIndexManager.getInstance().start();
	}

	protected static void shutdown() {
		GlobalLogIndexManager.getInstance().stop();
	}

	protected static void shutdownSchedule() {
		GlobalLogIndexManager.getInstance().stopSchedule();
	}

	protected static List<GlobalLogVO> getGlobalLogs() throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return GlobalLogDAO.getGlobalLogs(conn);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

	}

	/**
	 * Builds the VO with status NEW and the given version and inserts its row. It then resets the
	 * indexed state of every source listed below on the same connection, and returns the inserted
	 * VO.
	 */
	protected static GlobalLogVO createNewWriterLog(final int version) throws DAOException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Creating a new global log writer.");
		}

		final GlobalLogVO currentLog = new GlobalLogVO();
		currentLog.setStatus(GlobalLogStatus.NEW);
		currentLog.setVersion(version);
		Connection conn = null;
		try {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Resetting all source data to unindexed status.");

			conn = RDBMSDataSource.getConnection();

			GlobalLogDAO.insertGlobalLog(conn, currentLog);

			RDBMSDAOFactory.getInstance().getGFTPAuditLogDAO().resetIndexed(conn);
			RDBMSDAOFactory.getInstance().getGFTPSAuditLogDAO().resetIndexed(conn);
			RDBMSDAOFactory.getInstance().getGSFTPAuditLogDAO().resetIndexed(conn);
			RDBMSDAOFactory.getInstance().getAS2AuditLogDAO().resetIndexed(conn);
			RDBMSDAOFactory.getInstance().getGHTTPSAuditLogDAO().resetIndexed(conn);
			RDBMSDAOFactory.getInstance().getTriggerLogDAO().resetIndexed(conn);
			JobFileAuditDAO.resetIndexed(conn);
			JobDAO.resetIndexed(conn);
			GoDriveAuditLogDAO.resetIndexedForGlobal(conn);
			ServiceLevelAgreementLogDAO.resetIndexed(conn);
			AS4AuditLogWorker.resetIndex(conn);
			AuditLogDAO.resetPesitIndex(conn);

			if (LOGGER.isDebugEnabled())
				LOGGER.debug("All data reset to unindexed status.");

		} catch (final DAOException e) {
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return currentLog;
	}

	protected static void updateGlobalLogStatus(final GlobalLogVO log, final GlobalLogStatus status)
			throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			GlobalLogDAO.updateGlobalLogStatus(conn, log.getId(), status);
			// The in-memory status changes only after the database update returns without
			// throwing.
			log.setStatus(status);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Takes the manager's writer, deletes the source's entries older than timeCutoff and commits,
	 * rethrowing an IOException as a DAOException. Unlock is skipped when no writer was obtained.
	 */
	protected static void purgeIndex(final Timestamp timeCutoff, final GlobalIndexSource source)
			throws DAOException {
		IndexWriterWrapper writer = null;
		try {
			writer = GlobalLogIndexManager.getInstance().getWriter();
			writer.lock();
			GlobalLogDAO.purgeIndex(writer, source, timeCutoff);
			writer.commit();
		} catch (final IOException e1) {
			throw new DAOException(e1.getMessage(), e1);
		} finally {
			if (writer != null)
				writer.unlock();
		}
	}

	/**
	 * Index all unindexed logs represented by worker
	 *
	 * @param worker
	 *            : The source audit log for the unindexed logs
	 * @throws DAOException
	 */
	protected static void indexLogs(final SourceWorker worker) throws DAOException {
		int indexed = 0;

		try {
			final int allLogsCount = getUnindexedLogCount(worker);
			// The target count is read once, so records arriving later wait for the next call; the
			// loop also ends on an empty page. Example: a count of 2500 with execute returning
			// 1000, 1000 and 500 stops after three pages.
			while (indexed < allLogsCount) {
				final List<IndexLogVO> unindexedLogs = getUnindexedLogs(worker);
				if (unindexedLogs.size() == 0) {
					break;
				}
				indexed += worker.execute(unindexedLogs);
			}
		} catch (DAOException e) {
			throw e;
		}
		if (LOGGER.isDebugEnabled() && indexed > 0)
			LOGGER.debug("Finished indexing " + indexed + " '" + worker.getWorkerId() + "' audit log records.");
	}

	private static List<IndexLogVO> getUnindexedLogs(final SourceWorker worker) throws DAOException {
		Connection conn = null;
		List<IndexLogVO> logs = new ArrayList<>();
		int offset = 0;
		// Offset stays 0, so each page starts from the beginning of whatever retrieveData still
		// reports, and each call opens and closes its own connection.
		int limit = 1000;
		try {
			conn = RDBMSDataSource.getConnection();
			logs = worker.retrieveData(conn, offset, limit);
		} catch (DAOException e) {
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return logs;
	}

	private static int getUnindexedLogCount(final SourceWorker worker) throws DAOException {
		Connection conn = null;
		int count = 0;
		try {
			conn = RDBMSDataSource.getConnection();
			count = worker.getUnindexedCount(conn);
		} catch (DAOException e) {
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		return count;
	}
}
