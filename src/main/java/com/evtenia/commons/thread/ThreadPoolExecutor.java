package com.evtenia.commons.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool that the server's services run their workers in.
 */
public class ThreadPoolExecutor extends java.util.concurrent.ThreadPoolExecutor {

	public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		// Adds nothing to the JDK pool. With an unbounded queue, no thread beyond the core size is
		// ever started.
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}
}
