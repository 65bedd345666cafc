/*
 * Rebuilds the audit log index on a daemon thread. run locks the manager's writer, copies the
 * index into auditlog.rebuild, flags the manager as rebuilding, recreates an empty auditlog
 * directory, resets GoDrive indexed markers and reinitializes the writer there. It then unlocks
 * and reindexes through GoDriveAuditLogAPI.indexRecords before clearing the flag and deleting the
 * copy.
 */
package com.evtenia.ga.core.index;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.AuditLogIndexManager;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogDAO;

import java.io.File;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogRebuildWorkerThread extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogRebuildWorkerThread.class);
	private AuditLogIndexManager manager = null;

	public AuditLogRebuildWorkerThread(final AuditLogIndexManager manager) {
		super("goanywhere-AuditLogRebuild");
		// Daemon, so a running rebuild does not keep the JVM from exiting.
		this.setDaemon(true);
		this.manager = manager;
	}

	public void run() {
		Connection conn = null;
		IndexWriterWrapper writer = null;
		// Tracks whether finally still owes an unlock; it is cleared right after the explicit
		// unlock, so a successful unlock is not repeated.
		boolean locked = false;
		try {
			writer = manager.getWriter();
			writer.lock();
			locked = true;
			
			//create temp dir for old index
			final File tempDir = new File(DPASettings.getCurrentSettings().getIndexDirectory(), "auditlog.rebuild");
			writer.copyTo(tempDir);			
			
			manager.setRebuilding(true);
			
			final LocalFile auditlogDir = new LocalFile(-1, DPASettings.getCurrentSettings().getIndexDirectory(), "auditlog");
			FileSystemUtilities.delete(auditlogDir, false);
			auditlogDir.mkdir();

			conn = RDBMSDataSource.getConnection();
			GoDriveAuditLogDAO.resetIndexedForGoDrive(conn);
			//reinit
			writer.reinit(auditlogDir.getWrappedFile());
			writer.unlock();
			locked = false;
			
			GoDriveAuditLogAPI.indexRecords();
			manager.setRebuilding(false);
			
			// Reached only when indexRecords returns normally, so after a failure the copy stays
			// on disk.
			FileSystemUtilities.delete(new LocalFile(-1, tempDir), false);
				
		} catch(Exception e) {
			// Exceptions are only logged; the rebuilding flag is cleared so readers go back to the
			// live index.
			manager.setRebuilding(false);
			LOGGER.error(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
			if (locked) {
				writer.unlock();
			}
		}
	}
}
