package com.evtenia.ga.core.encfolders;

import java.io.File;

/**
 * The folder that is being encrypted or decrypted, with the number of files and bytes it holds.
 */
public class FolderInformation {

	private String path = null;
	private int numFiles = 0;
	private long numBytes = 0;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the last element of the path
	 */
	public String getName() {
		return (path == null) ? null : new File(path).getName();
	}

	public int getNumFiles() {
		return numFiles;
	}

	public void setNumFiles(int numFiles) {
		this.numFiles = numFiles;
	}

	public long getNumBytes() {
		return numBytes;
	}

	public void setNumBytes(long numBytes) {
		this.numBytes = numBytes;
	}
}
