package com.evtenia.ga.core.index;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.index.worker.SourceWorker;
import com.evtenia.ga.data.db.IndexDirectoryFactory;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.auditlog.GlobalLogStatus;
import com.evtenia.ga.data.db.auditlog.GlobalLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.AlreadyClosedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that owns the global index writer, the entry buffer and the mapping from global_log
 * rows to index directories.
 */
public class GlobalLogIndexManager implements Flushable {

	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalLogIndexManager.class);

	/**
	 * Increase this every time a change is made to global log index structure. A
	 * new folder is created each time this number is incremented.
	 */
	private static final int INDEX_VERSION = 26;

	/**
	 * Default directory name for the global audit log
	 */
	public static final String DEFAULT_INDEX_NAME = "global";

	/* Initial capacity of the buffer */
	private static final int BUFFER_SIZE = 1000;

	/* Collection of log entries to represent a batch of data to be processed */
	private Collection<SourceWrapper> buffer = null;

	/*
	 * The current writer is the latest log entry
	 */
	private GlobalLogVO currentWriterLog = null;

	/*
	 * The current reader is the latest log entry with status NORMAL
	 */
	private GlobalLogVO currentReaderLog = null;

	/* In memory representation of the global_log DB table */
	private List<GlobalLogVO> globalLogs = null;

	/*
	 * Manages the scheduled source data workers
	 */
	private ScheduledSourceWorkerManager scheduledWorkerManager = null;

	private RebuildWorkerThread rebuildThread = null;

	/*
	 * Wrapper for an {@link IndexWriter}. Provides ability to close the writer or
	 * copy the index while in use
	 */
	private IndexWriterWrapper writer = null;

	/**
	 * Holder idiom: the instance is created lazily and thread-safely the first time getInstance is
	 * called.
	 */
	private static class GlobalLogIndexManagerHolder {
		public static final GlobalLogIndexManager INSTANCE = new GlobalLogIndexManager();
	}

	public static GlobalLogIndexManager getInstance() {
		return GlobalLogIndexManagerHolder.INSTANCE;
	}

	private GlobalLogIndexManager() {
		buffer = new ArrayList<SourceWrapper>(BUFFER_SIZE);
		scheduledWorkerManager = new ScheduledSourceWorkerManager(this);
	}

	/**
	 * The commit creates the index files so that a reader can open the directory right away.
	 * Requires currentWriterLog to be set.
	 */
	public void initWriter() throws IOException {
		final File indexDirectory = getIndexDirectory(currentWriterLog.getId());
		writer = new IndexWriterWrapper(indexDirectory);
		writer.commit();
	}

	public IndexWriterWrapper getWriter() {
		return writer;
	}

	/**
	 * Obtain an {@link IndexReader} for the global log index
	 *
	 * @return IndexReader
	 * @throws IOException
	 * @throws ReaderNotReadyException
	 */
	public IndexReader getReader(final Locale locale) throws IOException, ReaderException {
		// With no NORMAL log, a BUILDING writer means "not ready yet"; any other state is fatal.
		if (currentReaderLog == null) {
			if ((currentWriterLog != null) && (currentWriterLog
					.getStatus() == GlobalLogStatus.BUILDING)) {
				final String errorMsg = getBundleString("error.readerNotReady",
						locale);
				throw new ReaderNotReadyException(errorMsg);
			} else {
				final String errorMsg = getBundleString("error.readerFatal",
						locale);
				throw new ReaderFatalException(errorMsg);
			}
		}
		return DirectoryReader.open(IndexDirectoryFactory
				.open(getIndexDirectory(currentReaderLog.getId())));
	}

	/**
	 * Starts the global log system. This requires figuring out the current reader
	 * and writer log in the table (if any) to determine if the cluster should
	 * rebuild the global index or start the schedule.
	 *
	 * @throws Exception
	 */
	public void start() throws Exception {
		buffer.clear();
		this.globalLogs = GlobalLogController.getGlobalLogs();
		this.currentWriterLog = findLatestWriterLog(globalLogs);
		this.currentReaderLog = findLatestReaderLog(globalLogs);

		// A missing or outdated writer log gets a fresh log row and directory.
		if (currentWriterLog == null) {
			this.currentWriterLog = GlobalLogController.createNewWriterLog(INDEX_VERSION);
			this.globalLogs.add(currentWriterLog);
		} else if (currentWriterLog.getVersion() < INDEX_VERSION) {
			if (LOGGER.isInfoEnabled()) {
				final String bundleString = getBundleString("info.versionedIndex",
						DPASettings.getCurrentSettings().getSystemLogLocale());
				final String msg = MessageFormat.format(bundleString,
						String.valueOf(currentWriterLog.getVersion()), String.valueOf(INDEX_VERSION));
				LOGGER.info(msg);
			}
			this.currentWriterLog = GlobalLogController.createNewWriterLog(INDEX_VERSION);
			this.globalLogs.add(currentWriterLog);
		}

		initWriter();
		GlobalLogStatus status = currentWriterLog.getStatus();
		// NEW or BUILDING means the index is incomplete, so it is rebuilt on a thread instead of
		// starting the schedule.
		if (status == GlobalLogStatus.NEW || status == GlobalLogStatus.BUILDING) {
			final SourceWorkerRunnable sourceWorkerRunner = scheduledWorkerManager.getSourceWorkerRunner();
			rebuildThread = new RebuildWorkerThread(this, sourceWorkerRunner, scheduledWorkerManager);
			rebuildThread.start();
		} else {
			scheduledWorkerManager.start();
			// Without a rebuild the status is set to NORMAL right after the schedule starts.
			GlobalLogController.updateGlobalLogStatus(currentWriterLog, GlobalLogStatus.NORMAL);
		}
	}

	/**
	 * Stops the global log schedule, flushes to disk and closes the global writer
	 */
	public void stop() {
		stop(true);
	}

	/**
	 * Stops only the global log schedule
	 */
	public void stopSchedule() {
		if (scheduledWorkerManager.isStarted()) {
			this.scheduledWorkerManager.stop();
		}
	}

	/**
	 * Looks up the current readers and writers without starting any workers
	 *
	 * @throws Exception
	 */
	public void initParticipant() throws Exception {
		globalLogs = GlobalLogController.getGlobalLogs();
		currentReaderLog = findLatestReaderLog(globalLogs);
		currentWriterLog = findLatestWriterLog(globalLogs);
	}

	/**
	 * Stops the global schedule, closes the writer and flushes to disk if NORMAL
	 *
	 * @param flush
	 *            : Whether pending entries should be flushed to disk
	 */
	public void stop(boolean flush) {
		// The flush only happens in NORMAL state; the writer is always closed.
		if (currentWriterLog.getStatus() == GlobalLogStatus.NORMAL) {
			if (scheduledWorkerManager.isStarted()) {
				this.scheduledWorkerManager.stop();
			}

			if (flush) {
				try {
					GlobalLogController.flush(writer, buffer);
				} catch (DAOException | IOException | AlreadyClosedException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
		if (writer != null)
			writer.closeQuietly();
	}

	/**
	 * @param worker
	 *            : The source data worker that represents all data queried from the
	 *            appropriate audit log table
	 * @param sourceDataVO
	 *            : The record to be added to the global index along with the entry
	 *            ID
	 */
	public void add(final SourceWorker worker, final SourceData sourceDataVO) {
		// Not synchronized on the buffer, unlike the loop in flush.
		buffer.add(new SourceWrapper(worker, sourceDataVO));
	}

	public void flush() {
		if (buffer.isEmpty()) {
			return;
		}
		try {
			GlobalLogController.flush(writer, buffer);
		} catch (final AlreadyClosedException | IOException e) {
			LOGGER.error(e.getMessage(), e);
			if (!writer.recover()) {
				LOGGER.error(
						"Failed to recover connection to index location. A rebuild of the index may be necessary.");
			} else {
				LOGGER.info("Successfully recovered connection to index location");
			}
		} catch (final DAOException e) {
			LOGGER.error("Error flushing global log records to lucene: " + e.getMessage(), e);
		} finally {
			// The buffer is cleared even on failure, so those entries are only indexed again once
			// their database status is reread.
			buffer.clear();
		}
	}

	public void rebuild() throws DAOException, IOException, IndexShutDownException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(getBundleString("info.rebuilding",
					DPASettings.getCurrentSettings().getSystemLogLocale()));
		}
		// A second rebuild is refused while the rebuild thread is still alive.
		if (rebuildThread != null && rebuildThread.isAlive()) {
			throw new DAOException("Index is currently rebuilding");
		}

		if (scheduledWorkerManager.isStarted()) {
			scheduledWorkerManager.stop();
		}

		final GlobalLogVO buildingLog = currentWriterLog;
		// An unfinished build is marked CANCELLED so it is never picked as a writer or reader log.
		if (buildingLog.getStatus() == GlobalLogStatus.BUILDING || buildingLog.getStatus() == GlobalLogStatus.NEW)
			GlobalLogController.updateGlobalLogStatus(buildingLog, GlobalLogStatus.CANCELLED);

		try {
			final IndexWriterWrapper writer = getWriter();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Trying to close index writer within rebuild");
			}
			// Waits for any pending prepared commit before closing, so that commit is not cut off
			// halfway.
			while (writer.isPreparingCommit()) {
				Thread.currentThread();
				Thread.sleep(1000);
			}
			if (writer.isInitialized())
				writer.close();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.info("Index writer closed");
			}
		} catch (Exception e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Error closing writer", e);
			}
		}
		this.currentWriterLog = GlobalLogController.createNewWriterLog(INDEX_VERSION);
		this.globalLogs.add(currentWriterLog);
		initWriter();

		final SourceWorkerRunnable sourceWorkerRunner = scheduledWorkerManager.getSourceWorkerRunner();
		rebuildThread = new RebuildWorkerThread(this, sourceWorkerRunner, scheduledWorkerManager);
		rebuildThread.start();
	}

	/**
	 * This returns the first log in list order, so it relies on getGlobalLogs returning the newest
	 * log first.
	 */
	private GlobalLogVO findLatestWriterLog(List<GlobalLogVO> globalLogs) {
		for (final GlobalLogVO log : globalLogs) {
			if (log.getStatus() != GlobalLogStatus.NEW && log.getStatus() != GlobalLogStatus.BUILDING
					&& log.getStatus() != GlobalLogStatus.NORMAL) {
				continue;
			}
			return log;
		}
		return null;
	}

	/**
	 * The first NORMAL log in list order becomes the reader.
	 */
	private GlobalLogVO findLatestReaderLog(List<GlobalLogVO> globalLogs) {
		for (final GlobalLogVO log : globalLogs) {
			if (log.getStatus() == GlobalLogStatus.NORMAL) {
				return log;
			}
		}
		return null;
	}

	public void finalizeRebuild() {
		try {
			GlobalLogController.updateGlobalLogStatus(currentWriterLog, GlobalLogStatus.NORMAL);
			// The new index becomes readable only after its status has been saved as NORMAL.
			currentReaderLog = currentWriterLog;
			SystemWorkerDispatcher.reloadGlobalLogConfiguration();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage());
		}
	}

	public void failRebuild() {
		try {
			GlobalLogController.updateGlobalLogStatus(currentWriterLog, GlobalLogStatus.ERROR);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Example: log id 7 resolves to <indexDir>/global/7.
	 */
	private File getIndexDirectory(final int count) {
		return new File(DPASettings.getCurrentSettings().getIndexDirectory(),
				DEFAULT_INDEX_NAME + File.separator + String.valueOf(count));
	}

	private static String getBundleString(final String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.index.GlobalLogIndexManager", locale).getString(key);
	}

	public GlobalLogVO getCurrentWriterLog() {
		return currentWriterLog;
	}

	public GlobalLogVO getCurrentReaderLog() {
		return currentReaderLog;
	}
}
