/*
 * Holds a folder tree's file count and total byte size, as filled by getFolderProperties; both
 * start at zero.
 */
package com.evtenia.ga.core.encfolders;

public class FolderProperties {

	private int numFiles = 0;
	private long numBytes = 0;

	public long getNumBytes() {
		return numBytes;
	}

	public void setNumBytes(long numBytes) {
		this.numBytes = numBytes;
	}

	public int getNumFiles() {
		return numFiles;
	}

	public void setNumFiles(int numFiles) {
		this.numFiles = numFiles;
	}
}
