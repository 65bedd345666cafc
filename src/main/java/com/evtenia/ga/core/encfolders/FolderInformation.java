package com.evtenia.ga.core.encfolders;

/**
 * The folder that is being encrypted or decrypted, with the number of files and bytes it holds.
 */
public class FolderInformation {

	private String path = null;
	private String name = null;
	private int numFiles = 0;
	/**
	 * A long, because a folder's byte total can pass the int range that numFiles uses.
	 */
	private long numBytes = 0;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
