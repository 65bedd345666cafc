package com.evtenia.ga.ws.rest.quickupload.parameter;

import com.evtenia.ga.core.upload.WebClientFileItem;

/**
 * What a quick upload request collects while it runs.
 */
public class QuickUploadParameters {

	/**
	 * startTime is 0 until set, so an elapsed time computed before setStartTime counts from 0. The
	 * file item is kept by reference, not copied.
	 */
	private long startTime = 0;
	private String userName = null;
	private String fileName = null;
	private WebClientFileItem fileItem = null;

	public long getStartTime() {
		return this.startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public WebClientFileItem getFileItem() {
		return this.fileItem;
	}

	public void setFileItem(WebClientFileItem fileItem) {
		this.fileItem = fileItem;
	}
}
