/*
 * Callback for ProgressEvent updates fired while projects are scanned.
 */
package com.evtenia.ga.projects.scanner;

import java.util.EventListener;

public interface ProgressListener extends EventListener {
	public void progress(ProgressEvent event);
}
