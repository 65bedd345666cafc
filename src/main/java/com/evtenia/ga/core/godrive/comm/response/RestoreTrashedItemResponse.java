/*
 * Tracks a trash restore: whether the item already exists, plus running counts of the files and
 * folders restored.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;

public class RestoreTrashedItemResponse extends GoDriveAPIResponse {
	private boolean itemExists = false;
	/**
	 * The counters start at zero and have no setters, so each value equals the number of
	 * addFolderRestored or addFileRestored calls made.
	 */
	private int foldersRestored = 0;
	private int filesRestored = 0;
	
	public boolean itemAlreadyExists() { return itemExists; }
	public void setItemExists(boolean itemExists) { this.itemExists = itemExists; }
	
	public int getFilesRestored() { return filesRestored; }
	public void addFileRestored() { this.filesRestored++; }
	
	public int getFoldersRestored() { return foldersRestored; }
	public void addFolderRestored() { this.foldersRestored++; }
	
	
}
