package com.evtenia.commons;

/**
 * Receives the values that a cache drops when they expire.
 */
public interface CacheCleanupListener {

	/**
	 * Called on the cache's timer thread, outside the cache's lock.
	 */
	void fireCleanupEvent(CacheCleanupEvent event);
}
