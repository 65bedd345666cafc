package com.evtenia.commons.file;

import java.io.Serializable;

/**
 * What is shown about a file transfer in progress: the file, its size, the direction and when it
 * started. Subclasses tell where the transfer comes from.
 */
public abstract class TransferInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Where a transfer comes from.
	 */
	public enum TransferType {
		SERVICE, WORKFLOW
	}

	private final String fileName;
	private long fileSize = 0;
	private boolean outbound = false;
	private final long startTime = System.currentTimeMillis();

	protected TransferInfo(String fileName) {
		this.fileName = fileName;
	}

	protected TransferInfo(String fileName, long fileSize) {
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	/**
	 * Takes the name and, if it can be read, the size of the file.
	 */
	protected TransferInfo(BaseFile file) {
		this.fileName = file.getName();
		try {
			this.fileSize = file.getSize();
		} catch (FileSystemException e) {
			this.fileSize = 0;
		}
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Returns true for a transfer out of the server (a download), false for one into it.
	 */
	public boolean isOutbound() {
		return outbound;
	}

	public void setOutbound(boolean outbound) {
		this.outbound = outbound;
	}

	/**
	 * Returns when the transfer started, in milliseconds since the epoch.
	 */
	public long getStartTime() {
		return startTime;
	}

	public abstract TransferType getType();

	/**
	 * Returns a copy for another stream of the same transfer.
	 */
	@Override
	public abstract TransferInfo clone();
}
