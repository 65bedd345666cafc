/*
 * Cleans up the report-writing threads once a support bundle download ends. On success the
 * executor is shut down with shutdownNow, which interrupts any task still running. On failure the
 * error is logged, each write future is cancelled with interruption, and then the executor is shut
 * down.
 */
package com.evtenia.ga.core.system;

import com.evtenia.dpa.j2ee.DownloadListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportArchiveDownloadListener implements DownloadListener {
	
	public final List<Future<Boolean>> writeReportFutures;
	public final ExecutorService  service;
	
	private static Logger LOGGER = LoggerFactory.getLogger(SupportArchiveDownloadListener.class);

	public SupportArchiveDownloadListener(ExecutorService service, List<Future<Boolean>> writeReportFutures) {
		this.service = service;
		this.writeReportFutures = writeReportFutures;
	}

	@Override
	public void fireAfterDownload() {
		cleanup(false);
	}

	@Override
	public void fireDownloadFailed(Throwable t) {
		LOGGER.error("Error building support bundle", t);
		cleanup(true);
	}
	
	/**
	 * A failure to cancel one future is logged and the loop goes on, so later futures are still
	 * cancelled and shutdownNow still runs.
	 */
	private void cleanup(boolean cancel) {
		if(cancel) {
			for(var f : writeReportFutures) {
				try {
					f.cancel(true);
				}catch(Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
		service.shutdownNow();
	}
}
