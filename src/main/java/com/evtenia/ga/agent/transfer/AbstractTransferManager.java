package com.evtenia.ga.agent.transfer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the parent of all transfer request manager responsible for the management of upload, download,
 * and transfer data to/from connected agent.
 */
public abstract class AbstractTransferManager {
	/**
	 * The logger is declared here, but no method of this class writes to it.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractTransferManager.class);
	
	/**
	 * Fields are protected so subclasses can read and update them directly; the -1 and null
	 * defaults are always replaced by the constructor.
	 */
	protected int agentId = -1;
	protected String path = null;
	protected String filename = null;
	protected Throwable exceptionCaught = null;
	protected int maxAutoResumeAttempts = 0;
	/**
	 * Attempts start at zero and only grow through incrementAutoResumeAttempts; nothing here
	 * compares them to maxAutoResumeAttempts or resets them.
	 */
	protected int autoResumeAttempts = 0;
	protected long autoResumeInterval = 0;
	protected boolean autoResumeEnabled = false;
	
	/**
	 * Creates a new transfer manager.
	 * 
	 * @param agentId Connected agent's id
	 * @param path path of file in GA
	 * @param filename name of file in GA
	 * @param autoResumeEnabled Flag indicating if auto-resume is enabled
	 * @param maxAutoResumeAttempts Max number of auto-resume attempts
	 * @param autoResumeInterval Auto-resume wait interval
	 */
	public AbstractTransferManager(int agentId, String path, String filename, boolean autoResumeEnabled, 
		int maxAutoResumeAttempts, long autoResumeInterval) {
		
		// Values are stored as given, so a zero or negative maximum or interval is kept without
		// checks.
		this.agentId = agentId;
		this.path = path;
		this.filename = filename;
		
		this.autoResumeEnabled = autoResumeEnabled;
		this.maxAutoResumeAttempts = maxAutoResumeAttempts;
		this.autoResumeInterval = autoResumeInterval;
	}
	
	/**
	 * Sets the caught exception.
	 * @param throwable Caught exception
	 */
	public void exceptionCaught(Throwable	throwable) {
		// A later call replaces any earlier exception, so only the last one recorded is kept.
		exceptionCaught = throwable;
	}
	
	/**
	 * Returns connected agent's id
	 * @return connected agent's id
	 */
	public int getAgentId() {
		return agentId;
	}
	
	/**
	 * Returns path of file in GA
	 * @return path of file in GA
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Returns name of file in GA
	 * @return name of file in GA
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Returns number of auto-resume attempts so far
	 * @return number of auto-resume attempts so far
	 */
	public int getAutoResumeAttempts() {
		return autoResumeAttempts;
	}
	
	/**
	 * Increments the counter of auto-resume attempts.
	 */
	public void incrementAutoResumeAttempts() {
		// The increment is not synchronized, so concurrent callers may lose counts.
		++autoResumeAttempts;
	}
	
	/**
	 * Gets the max number of allowed auto-resume attempts before transfer abortion.
	 * @return Max number of auto-resume attempts before transfer abortion.
	 */
	public int getMaxAutoResumeAttempts() {
		return maxAutoResumeAttempts;
	}
	
	/**
	 * Returns the auto-resume wait interval.
	 * @return Auto-resume wait interval.
	 */
	public long getAutoResumeInterval() {
		return autoResumeInterval;
	}
	
	/**
	 * Return the caught exception (if any)
	 * @return Caught exception (if any)
	 */
	public Throwable getExceptionCaught() {
		// Returns null while no exception has been recorded.
		return exceptionCaught;
	}
	
}
