package com.evtenia.agent.common.messages;

import java.io.Serializable;

/**
 * The properties of one file of an agent.
 */
public class FileProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets these fields; values come only with a received copy. A field that
	 * was never set reads as false or 0.
	 */
	private boolean exists;
	private boolean directory;
	private boolean canRead;
	private boolean canWrite;
	private long size;
	private long lastModified;

	public boolean isExists() {
		return exists;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isCanRead() {
		return canRead;
	}

	public boolean isCanWrite() {
		return canWrite;
	}

	public long getSize() {
		return size;
	}

	public long getLastModified() {
		return lastModified;
	}
}
