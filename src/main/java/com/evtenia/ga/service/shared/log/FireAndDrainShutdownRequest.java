package com.evtenia.ga.service.shared.log;

/**
 * Pushes a request onto the queue to notify the main service
 * consumer thread to shut down.
 */
public class FireAndDrainShutdownRequest extends AbstractFireAndDrainConsumerRequest {
	
	/**
	 * Carries no data; its type alone tells the consumer to stop after the current batch.
	 */
	public FireAndDrainShutdownRequest() { }
	
}
