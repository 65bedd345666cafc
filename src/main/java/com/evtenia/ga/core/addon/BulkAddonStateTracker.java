/*
 * Holds a cancel flag and a progress callback for a bulk addon install; cancelInstall sets the
 * flag, and nothing in the class clears it.
 */
package com.evtenia.ga.core.addon;

import java.util.function.Consumer;

public class BulkAddonStateTracker {
	// Instance variables
	private boolean canceled = false;
	private Consumer<Boolean> progressTracker = null;

	public BulkAddonStateTracker(Consumer<Boolean> progressTracker) {
		this.progressTracker = progressTracker;
	}

	public void cancelInstall() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public Consumer<Boolean> getProgressTracker() {
		return progressTracker;
	}
}
