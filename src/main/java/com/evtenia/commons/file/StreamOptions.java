package com.evtenia.commons.file;

import com.evtenia.commons.crypto.EncryptionInfo;

/**
 * Settings for a stream opened on a {@link BaseFile}: encryption of the stored data, file
 * locking, transfer monitoring and bandwidth throttling, and where in the file to start.
 */
public abstract class StreamOptions {

	private EncryptionInfo encryptionInfo = null;
	private boolean acquireLock = false;
	private int acquireLockTimeout = 0;
	private boolean monitored = false;
	private boolean throttled = false;
	private long offset = 0;

	/**
	 * Returns the key of an encrypted folder, or null when the data is stored as is.
	 */
	public EncryptionInfo getEncryptionInfo() {
		return encryptionInfo;
	}

	public void setEncryptionInfo(EncryptionInfo encryptionInfo) {
		this.encryptionInfo = encryptionInfo;
	}

	public boolean isAcquireLock() {
		return acquireLock;
	}

	public void setAcquireLock(boolean acquireLock) {
		this.acquireLock = acquireLock;
	}

	/**
	 * Returns how long to wait for the file lock, in seconds.
	 */
	public int getAcquireLockTimeout() {
		return acquireLockTimeout;
	}

	public void setAcquireLockTimeout(int acquireLockTimeout) {
		this.acquireLockTimeout = acquireLockTimeout;
	}

	/**
	 * Returns whether the transfer shows among the active transfers.
	 */
	public boolean isMonitored() {
		return monitored;
	}

	public void setMonitored(boolean monitored) {
		this.monitored = monitored;
	}

	/**
	 * Returns whether the bandwidth limits apply.
	 */
	public boolean isThrottled() {
		return throttled;
	}

	public void setThrottled(boolean throttled) {
		this.throttled = throttled;
	}

	/**
	 * Returns the byte position to start reading or writing at.
	 */
	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}
}
