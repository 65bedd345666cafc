/*
 * Holds two item lists for a folder copy, the items that were copied and the ones that failed,
 * alongside the inherited response fields.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.util.List;

public class CopyFolderFromResponse extends GoDriveAPIResponse {
	
	/**
	 * Both lists stay null, not empty, until their setters run, so callers must check for null
	 * before iterating.
	 */
	private List<GoDriveItemVO> copiedItems = null;
	private List<GoDriveItemVO> failedItems = null;
	
	public void setCopiedItems(List<GoDriveItemVO> copiedItems) { this.copiedItems = copiedItems; }
	
	public List<GoDriveItemVO> getCopiedItems() { return copiedItems; }
	
	public void setFailedItems(List<GoDriveItemVO> failedItems) { this.failedItems = failedItems; }
	public List<GoDriveItemVO> getFailedItems() { return failedItems; }

}
