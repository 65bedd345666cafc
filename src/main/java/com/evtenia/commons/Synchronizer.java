package com.evtenia.commons;

/**
 * A done flag that threads share and wait on; callers synchronize on the object itself.
 */
public class Synchronizer {

	private volatile boolean done = false;

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
