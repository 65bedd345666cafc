package com.evtenia.ga.core.index;

/**
 * Implemented by index managers that buffer entries and write them out in batches.
 */
public interface Flushable {	
	/**
	 * Flush the buffer of audit log entries to disk
	 */
	public void flush();
}
