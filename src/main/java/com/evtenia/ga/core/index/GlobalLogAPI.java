package com.evtenia.ga.core.index;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.worker.SourceWorker;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;

import java.sql.Timestamp;

/**
 * Static entry point to the global log; each method delegates directly to GlobalLogController.
 */
public class GlobalLogAPI {

	/**
	 * Start the global log
	 * @throws Exception
	 */
	public static void start() throws Exception {
		// Reuses an existing index when its version is current, otherwise starts a rebuild.
		GlobalLogController.start();
	}

	/**
	 * Shutdown the global log
	 */
	public static void shutdown() {
		GlobalLogController.shutdown();
	}

	/**
	 * Shutdown the global log schedule only
	 */
	public static void shutdownSchedule() {
		// Unlike shutdown, this leaves the index writer open.
		GlobalLogController.shutdownSchedule();
	}

	/**
	 * Rebuild the global log index
	 * @throws Exception	reasons to fail - rebuild in progress, {@link ClusterManager} is active and
	 * the current GoAnywhere System is not the master
	 */
	public static void rebuild() throws Exception {
		GlobalLogController.rebuild();
	}

	/**
	 * Purge a {@link GlobalIndexSource} of entries occuring before timeCutoff.
	 * @param timeCutoff
	 * @param source
	 * @throws DAOException
	 */
	public static void purgeIndex(final Timestamp timeCutoff, final GlobalIndexSource source) throws DAOException {
		// Takes the writer lock and commits the index once the purge is done.
		GlobalLogController.purgeIndex(timeCutoff, source);
	}

	/**
	 * Index all unindexed data for the {@link GlobalIndexSource} represented by worker
	 * @param worker
	 * @throws DAOException
	 */
	public static void indexLogs(final SourceWorker worker) throws DAOException {
		// Loops in batches until the starting unindexed count has been processed or a batch comes
		// back empty.
		GlobalLogController.indexLogs(worker);
	}

}
