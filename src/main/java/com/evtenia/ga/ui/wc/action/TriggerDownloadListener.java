/*
 * Collects the files of a download that have finished so that audit events can be raised once the
 * download ends. The download code registers each finished file through addCompletedFile. On
 * success, fireAfterDownload logs one successful event per completed file. On failure,
 * fireDownloadFailed logs a failed event for each requested file not yet completed. Every event
 * carries the start time passed to the constructor.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.j2ee.DownloadListener;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.util.ArrayList;
import java.util.List;

public class TriggerDownloadListener implements DownloadListener {
	private List<ServiceFile> files = null;
	private List<ServiceFile> completedFiles = null;
	private WebUserSession webUserSession = null;
	/**
	 * Start time reused for every event this listener fires.
	 */
	private long start = 0;

	public TriggerDownloadListener(List<ServiceFile> files,
			WebUserSession webUserSession, long start) {
		this.files = files;
		this.completedFiles = new ArrayList<ServiceFile>();
		this.webUserSession = webUserSession;
		this.start = start;
	}

	@Override
	public void fireAfterDownload() {
		for (ServiceFile file : completedFiles) {
			GHTTPSEventUtilities.fireGhttpsDownloadSuccessfulEvent(
					GHTTPSService.getInstance(), webUserSession, start, file,
					WebClientMessages.getEnglishString("log.info.fileDownloaded"));
		}
	}

	@Override
	public void fireDownloadFailed(Throwable t) {
		// Reads t's message for each event, so t must not be null.
		for (ServiceFile file : getFailedFiles()) {
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(
					GHTTPSService.getInstance(), webUserSession, start, file,
					t.getMessage());
		}
	}

	public void addCompletedFile(ServiceFile file) {
		this.completedFiles.add(file);
	}

	/**
	 * Compares files by absolute path with a nested scan. For example, with files A, B and C where
	 * only A was completed, it returns B and C; duplicate entries in files each appear again.
	 */
	public List<ServiceFile> getFailedFiles() {
		List<ServiceFile> l = new ArrayList<ServiceFile>();
		for (ServiceFile file : files) {
			boolean found = false;
			for (ServiceFile file1 : completedFiles) {
				if (file.getAbsolutePath().equals(file1.getAbsolutePath())) {
					found = true;
					break;
				}
			}
			if (!found) {
				l.add(file);
			}
		}
		return l;
	}
}
