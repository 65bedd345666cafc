package com.evtenia.commons;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named after a pool ("name-1", "name-2", ...), daemon or not.
 */
public class CustomThreadFactory implements ThreadFactory {

	private final String name;
	private final boolean daemon;
	private final AtomicInteger count = new AtomicInteger();

	public CustomThreadFactory(String name, boolean daemon) {
		this.name = name;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// The counter starts at 1 and is shared by all threads, so each name is unique within this
		// factory.
		Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
		thread.setDaemon(daemon);
		return thread;
	}
}
