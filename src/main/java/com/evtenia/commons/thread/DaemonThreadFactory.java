package com.evtenia.commons.thread;

import com.evtenia.commons.CustomThreadFactory;

/**
 * Creates daemon threads named after a pool ("name-1", "name-2", ...).
 */
public class DaemonThreadFactory extends CustomThreadFactory {

	public DaemonThreadFactory(String name) {
		// The flag makes the threads daemons, so they do not hold the JVM open at exit.
		super(name, true);
	}
}
