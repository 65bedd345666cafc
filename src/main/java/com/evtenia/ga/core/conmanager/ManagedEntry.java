/*
 * Callback invoked once when its entry's time to live lapses.
 */
package com.evtenia.ga.core.conmanager;

public interface ManagedEntry {
	public void expire();
}
