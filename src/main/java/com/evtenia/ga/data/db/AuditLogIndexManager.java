/*
 * Holds the single process-wide writer for the audit log index and opens readers on it. The writer
 * is opened only on a standalone node or the cluster master, so elsewhere getWriter throws.
 * Readers come from the live folder or, while the rebuilding flag is set, from the rebuild folder.
 * checkForRebuild compares a stored index version with INDEX_VERSION and on mismatch starts a
 * background AuditLogRebuildWorkerThread.
 */
package com.evtenia.ga.data.db;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.index.AuditLogRebuildWorkerThread;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogIndexManager {
	public static final String AUDIT_LOG_FOLDER_NAME = "auditlog";
	public static final String AUDIT_LOG_REBUILD_FOLDER_NAME =
			AUDIT_LOG_FOLDER_NAME + ".rebuild";

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogIndexManager.class);
	private static final int INDEX_VERSION = 3;

	private IndexWriterWrapper indexWriter = null;
	private boolean rebuilding = false;

	// Rebuild index thread
	private AuditLogRebuildWorkerThread rebuildThread = null;

	/**
	 * The holder class defers creating the instance until getInstance is first called, and class
	 * initialization makes that happen once across threads.
	 */
	private static class AuditLogIndexWriterHolder {
		public static final AuditLogIndexManager INSTANCE = new AuditLogIndexManager();
	}

	public final static AuditLogIndexManager getInstance() {
		return AuditLogIndexWriterHolder.INSTANCE;
	}

	private AuditLogIndexManager() {
		ClusterManager cm = ClusterManager.getInstance();
		// Reduces to not connected or master; a failed open is only logged, leaving indexWriter
		// null.
		if (!cm.isConnected() || (cm.isConnected() && cm.isMaster())) {
			File indexLoc = new File(DPASettings.getCurrentSettings().getIndexDirectory(),
					AuditLogIndexManager.AUDIT_LOG_FOLDER_NAME);

			try {
				indexWriter = new IndexWriterWrapper(indexLoc);
			} catch (IOException e) {
				LOGGER.error("Failed to initialize writer", e);
			}
		}
	}

	public IndexWriterWrapper getWriter() {
		if (indexWriter == null) {
			throw new IllegalStateException("Index writer not initialized");
		}

		return indexWriter;
	}

	public IndexReader getReader() throws IOException {
		String dirName = AuditLogIndexManager.AUDIT_LOG_FOLDER_NAME;
		if (rebuilding) {
			dirName = AUDIT_LOG_REBUILD_FOLDER_NAME;
		}

		FSDirectory indexLocation = IndexDirectoryFactory.open(new File(
				DPASettings.getCurrentSettings().getIndexDirectory(), dirName));
		// A new reader is opened on each call; closing it is left to the caller.
		IndexReader rdr = DirectoryReader.open(indexLocation);
		return rdr;
	}

	public void copyTo(File location) throws IOException {
		try {
			indexWriter.lock();
			indexWriter.copyTo(location);

			// After copying, the writer is reopened on the copy, so later writes go to the new
			// location; holding the lock throughout keeps other lock holders from writing in
			// between.
			indexWriter.reinit(location);
		} finally {
			indexWriter.unlock();
		}
	}

	public void reinit() {
		ClusterManager cm = ClusterManager.getInstance();
		if (!cm.isConnected() || (cm.isConnected() && cm.isMaster())) {
			File indexLoc = new File(DPASettings.getCurrentSettings().getIndexDirectory(),
					AuditLogIndexManager.AUDIT_LOG_FOLDER_NAME);

			try {
				indexWriter = new IndexWriterWrapper(indexLoc);
			} catch (IOException e) {
				LOGGER.error("Failed to initialize writer", e);
			}
		}
	}

	public void setRebuilding(boolean rebuilding) {
		this.rebuilding = rebuilding;
	}

	public void checkForRebuild() {
		try {
			SettingDAO setdao = RDBMSDAOFactory.getInstance().getSettingDAO();

			List<SettingVO> settings = setdao.getSettings("auditlog.index.version");
			// With no stored version setting nothing happens; a non-numeric value throws
			// NumberFormatException, which is logged below.
			if (!CollectionsUtilities.isEmpty(settings)) {
				SettingVO indexVersionSetting = settings.get(0);

				int version = Integer.parseInt(indexVersionSetting.getValue());
				if (version != INDEX_VERSION) {
					rebuild();

					// The new version is saved as soon as the rebuild thread starts, not when it
					// finishes.
					indexVersionSetting.setValue(String.valueOf(INDEX_VERSION));
					setdao.update(indexVersionSetting);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void rebuild() throws DAOException, IOException, FileSystemException {
		LOGGER.info("Rebuilding audit log index");

		// Begin rebuilding process
		if (rebuildThread != null && rebuildThread.isAlive()) {
			// A request while the previous thread is still alive fails, so only one rebuild runs
			// at a time.
			throw new DAOException("Audit log index is currently rebuilding");
		}

		rebuildThread = new AuditLogRebuildWorkerThread(this);
		rebuildThread.start();
	}
}
