package com.evtenia.agent.common.consumer;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes work from a queue one at a time, in the queue's order, until a unit of work reports that
 * it was the last one or the thread is interrupted.
 */
public class ProcessConsumer implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessConsumer.class);

	private BlockingQueue<ProcessToConsume> queue = null;

	public ProcessConsumer(BlockingQueue<ProcessToConsume> queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		boolean consuming = true;
		while (consuming) {
			ProcessToConsume process = null;
			try {
				// Blocks until work arrives, so an idle consumer waits without limit.
				process = queue.take();
			} catch (InterruptedException e) {
				// Sets the interrupt flag again before leaving, so the owner of this thread can
				// still see it.
				Thread.currentThread().interrupt();
				return;
			}
			try {
				// A false result ends the loop after this unit; a thrown RuntimeException leaves
				// consuming true.
				consuming = process.execute();
			} catch (RuntimeException e) {
				// A failing unit of work must not stop the ones queued behind it.
				LOGGER.error("Error executing " + process, e);
			}
		}
	}
}
