/*
 * Runs a consumer loop that blocks for one queued request, drains whatever else is waiting, and
 * passes the events from every persist request in that batch to the subclass's processEvents. A
 * shutdown request ends the loop only after its batch is processed, so events drained along with
 * it are still handled.
 */
package com.evtenia.ga.service.shared.log;

import com.evtenia.dpa.dao.DAOException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract fire and drain consumer that takes queued
 * requests, drains the queue and processes the collected
 * events asynchronously until a shutdown request arrives.
 *
 * @param <E> the audit log event
 */
public abstract class AbstractFireAndDrainEventRequestConsumer<E> implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractFireAndDrainEventRequestConsumer.class);
	
	private BlockingQueue<AbstractFireAndDrainConsumerRequest> queue = null;
	private boolean shutdown = false;
	
	public AbstractFireAndDrainEventRequestConsumer(BlockingQueue<AbstractFireAndDrainConsumerRequest> queue) {
		this.queue =queue;
	}
	
	@Override
	public void run() {
		try {
			while(!shutdown) {
				AbstractFireAndDrainConsumerRequest request = queue.take();
				List<AbstractFireAndDrainConsumerRequest> drain = new ArrayList<>();
				// drainTo takes the remaining requests without blocking, and inserting the taken
				// one at index 0 keeps queue order: a queue [a, b, c] yields the batch [a, b, c].
				queue.drainTo(drain);				
				drain.add(0, request);
				
				List<E> processing = new ArrayList<>();
				for (AbstractFireAndDrainConsumerRequest obj : drain) {
					if (obj instanceof FireAndDrainPersistRequest<?>) {
						FireAndDrainPersistRequest<?> fapcr = (FireAndDrainPersistRequest<?>) obj;
						processing.add(((E)fapcr.getEvent()));
					} else if (obj instanceof FireAndDrainShutdownRequest) {
						shutdown = true;
					}
				}
				
				// A batch holding only a shutdown request calls processEvents with an empty list.
				// A failure is logged and the loop moves on, dropping that batch.
				try {
					processEvents(processing);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public abstract void processEvents(List<E> processing) throws DAOException;
	
}
