/*
 * Reports a copy of web client files, pairing each failed file with the exception raised for it
 * and listing the files that succeeded.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.util.List;
import java.util.Map;

public class CopyItemsToResponse extends GoDriveAPIResponse {
	/**
	 * Keyed by WebClientFile, so each file key holds one exception; the map is null until
	 * setFailedItems is called.
	 */
	private Map<WebClientFile, Exception> failedItems = null;
	private List<WebClientFile> successfulItems = null;

	public void setFailedItems(Map<WebClientFile, Exception> failedItems) { this.failedItems = failedItems; }
	public Map<WebClientFile, Exception> getFailedItems() { return failedItems; }

	public void setSuccessfulItems(List<WebClientFile> successfulItems) { this.successfulItems = successfulItems; }
	public List<WebClientFile> getSuccessfulItems() { return successfulItems; }

}
