/*
 * Wraps one Lucene IndexWriter and its directory so the writer can be reopened after a copy, a
 * rollback or a lost connection. The initialized flag gates the write methods, which throw
 * IOException rather than reach a closed writer; reinit, close and closeQuietly clear it, and
 * reopening sets it again. Opening swaps in a SimpleFSLockFactory and clears any leftover lock
 * before creating the writer. The ReentrantLock is not taken by the write methods; it only
 * serializes callers that call lock and unlock themselves.
 */
package com.evtenia.ga.data.db;

import com.evtenia.ga.data.db.auditlog.AuditLogField;
import com.evtenia.ga.data.db.auditlog.LowerCaseAnalyzer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.SimpleFSLockFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexWriterWrapper implements Closeable {
	private static final Logger LOGGER = LoggerFactory.getLogger(IndexWriterWrapper.class);
	
	private IndexWriter indexWriter = null;
	private Directory dir = null;
	private ReentrantLock lock = null;
	private boolean initialized = false;
	/**
	 * Set by prepareCommit and cleared by commit, telling callers a two-phase commit is in
	 * progress.
	 */
	private boolean preparingCommit = false;
	// Kept so the directory can be reopened in recover().
	private File indexDirectory = null; 
	
	public IndexWriterWrapper(File indexLocation) throws IOException {
		this.indexDirectory = indexLocation;
		this.lock = new ReentrantLock();
		dir = IndexDirectoryFactory.open(indexLocation);
		dir.setLockFactory(new SimpleFSLockFactory());
		// A write.lock left by an earlier process would otherwise block the new writer until the
		// timeout and then fail.
		if (IndexWriter.isLocked(dir)) {
			IndexWriter.unlock(dir);
		}
		indexWriter = new IndexWriter(dir, getWriterConfig());
		
		initialized = true;
	}
	
	/**
	 * @return IndexWriterConfig object used when creating index writer instances
	 */
	private IndexWriterConfig getWriterConfig() {
		Map<String, Analyzer> analyzerPerField = new HashMap<>();
		// The user name field is indexed lowercased by its own analyzer; every other field uses
		// StandardAnalyzer.
		analyzerPerField.put(AuditLogField.USER_NAME.getName(),
				new LowerCaseAnalyzer(LuceneConstants.LUCENE_VERSION));
		PerFieldAnalyzerWrapper aWrapper =
				new PerFieldAnalyzerWrapper(
						new StandardAnalyzer(LuceneConstants.LUCENE_VERSION),
						analyzerPerField);

		IndexWriterConfig config = new IndexWriterConfig(
				LuceneConstants.LUCENE_VERSION, aWrapper);
		config.setRAMBufferSizeMB(LuceneConstants.RAM_BUFFER_SIZE);
		config.setOpenMode(LuceneConstants.INDEX_OPEN_MODE);
		// A busy write lock makes opening a writer wait at most 5 seconds before failing.
		config.setWriteLockTimeout(5000L);

		return config;
	}
	
	public void reinit(File location) throws IOException {
		// Cleared first, so write calls made while the writer is swapped fail with IOException; if
		// any reopen step throws, the flag stays false.
		initialized = false;

		Analyzer analyzer = null;
		
		try {
			// The analyzer is fetched before closing the writer so it can still be closed once the
			// writer is gone.
			analyzer = indexWriter.getAnalyzer();
		} catch (Exception e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Reinit Index Writer failed to close analyzer {}", e.getMessage());
			}
		}
		
		IOUtils.closeQuietly(indexWriter);
		if (dir != null) {
			dir.clearLock("write.lock");
			IOUtils.closeQuietly(dir);
		}
		IOUtils.closeQuietly(analyzer);
		
		//Reopen the new dir.
		dir = IndexDirectoryFactory.open(location);
		indexDirectory = location;
		dir.setLockFactory(new SimpleFSLockFactory());
		if (IndexWriter.isLocked(dir)) {
			IndexWriter.unlock(dir);
		}
		indexWriter = new IndexWriter(dir, getWriterConfig());
		
		initialized = true;
	}
	
	public void addDocument(Document doc) throws IOException {
		if (initialized) {
			indexWriter.addDocument(doc);
		} else {
			throw new IOException("writer not initialized");
		}
	}
	
	public void removeDocument(Query qry) throws IOException {
		if (initialized) {
			indexWriter.deleteDocuments(qry);
		} else {
			throw new IOException("writer not initialized");
		}
	}
	
	public void commit() throws IOException {
		if (initialized) {
			indexWriter.commit();
			preparingCommit = false;
		} else {
			throw new IOException("writer not initialized");
		}
	}
	
	public void prepareCommit() throws IOException {
		if (initialized) {
			indexWriter.prepareCommit();
			preparingCommit = true;
		} else {
			throw new IOException("writer not initialized");
		}
	}
	
	public void rollback() throws IOException {
		if (initialized) {
			// Discards all changes since the last commit.
			indexWriter.rollback();
			//IndexWriter can't be used after rollback it needs to be reopened.
			indexWriter = new IndexWriter(dir, getWriterConfig());
			initialized = true;
		} else {
			throw new IOException("writer not initialized");
		}
	}
	
	/**
	 * Copies every file the writer's directory lists, by name, into the target folder; buffered
	 * documents are not committed first.
	 */
	public void copyTo(File location) throws IOException {
		FSDirectory dest = IndexDirectoryFactory.open(location);
		Directory src = indexWriter.getDirectory();
		String[] srcFiles = src.listAll();
		for (String file : srcFiles) {
			src.copy(dest, file, file, IOContext.DEFAULT);
		}
	}
	
	/**
	 * Callers pair lock and unlock in try/finally, as AuditLogIndexManager.copyTo does; the lock
	 * is reentrant, so one thread may nest calls.
	 */
	public void lock() {
		lock.lock();
	}
	
	public void unlock() {
		lock.unlock();
	}
	
	public boolean isInitialized() {
		return this.initialized;
	}
	
	public boolean isPreparingCommit() {
		return this.preparingCommit;
	}
	
	/**
	 * Unlike close, works when already closed and logs instead of throwing when the analyzer or
	 * lock cannot be reached.
	 */
	public void closeQuietly() {
		Analyzer analyzer = null;
		
		try {
			analyzer = indexWriter.getAnalyzer();
		} catch (Exception e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Failed to close analyzer quietly, message: {}", e.getMessage());
			}
		}
		
		IOUtils.closeQuietly(indexWriter);
		if (dir != null) {
			try {
				dir.clearLock("write.lock");
			} catch (Exception e) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Failed to clear write lock quietly, message: {}", e.getMessage());
				}
			}
			IOUtils.closeQuietly(dir);
		}
		IOUtils.closeQuietly(analyzer);
		initialized = false;
	}
	
	@Override
	public void close() throws IOException {
		// Throws if already closed, so a second close fails instead of silently passing.
		if (initialized) {
			Analyzer analyzer = indexWriter.getAnalyzer();
			IOUtils.closeQuietly(indexWriter);
			if (dir != null) {
				dir.clearLock("write.lock");
				IOUtils.closeQuietly(dir);
			}
			IOUtils.closeQuietly(analyzer);
			initialized = false;
		} else {
			throw new IOException("writer not initialized");
		}
	}
	
	public boolean recover() {
		LOGGER.warn("Connection to the global log index location was lost. Attempting to reconnect.");
		try {
			// Closing first releases the writer's lock; any stale lock is then removed before a
			// new writer opens on the same directory.
			indexWriter.close();
			if (IndexWriter.isLocked(dir)) {
				IndexWriter.unlock(dir);
			}
			indexWriter = new IndexWriter(dir, getWriterConfig());
			initialized = true;
			return true;
		} catch (AlreadyClosedException ace) {
			// The directory is gone as well, so reopen it from the stored location.
			try {
				dir = IndexDirectoryFactory.open(indexDirectory);
				dir.setLockFactory(new SimpleFSLockFactory());
				indexWriter = new IndexWriter(dir, getWriterConfig());
				initialized = true;
				return true;
			} catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		// false means the writer could not be reopened; initialized keeps its previous value.
		return false;
	}
}
