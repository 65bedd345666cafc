package com.evtenia.agent.common.consumer;

/**
 * One unit of work taken from a queue by a {@link ProcessConsumer}.
 */
public interface ProcessToConsume {

	/**
	 * Runs the work.
	 * 
	 * @return true to keep consuming the queue, false when this was the last unit of work
	 */
	boolean execute();
}
