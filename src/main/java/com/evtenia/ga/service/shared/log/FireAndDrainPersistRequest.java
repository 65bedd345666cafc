package com.evtenia.ga.service.shared.log;

/**
 * The fire and drain persist request for a specific
 * audit log event.
 *
 * @param <E> the audit log event
 */
public class FireAndDrainPersistRequest<E> extends AbstractFireAndDrainConsumerRequest {
	
	/**
	 * The event carried to the consumer thread unchanged.
	 */
	private E event = null;
	
	public FireAndDrainPersistRequest(E e) {
		event = e;
	}
	
	public E getEvent() {
		return event;
	}
	
}
