package com.evtenia.commons.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * A pool of at most a fixed number of objects. Objects are created when needed; a caller waits
 * while all are in use. Returned objects that the validator rejects are dropped.
 */
public class BoundedBlockingPool<T> implements Pool<T> {

	private final BlockingQueue<T> idle = new LinkedBlockingQueue<T>();
	private final Semaphore permits;
	private final Validator<T> validator;
	private final ObjectFactory<T> factory;
	private volatile boolean shutdown = false;

	public BoundedBlockingPool(int size, Validator<T> validator, ObjectFactory<T> factory) {
		if (size <= 0) {
			throw new IllegalArgumentException("The pool size must be positive");
		}
		this.permits = new Semaphore(size, true);
		this.validator = validator;
		this.factory = factory;
	}

	/**
	 * @throws IllegalStateException
	 *             if the pool is shut down or the wait is interrupted
	 */
	@Override
	public T get() {
		if (shutdown) {
			throw new IllegalStateException("The pool is shut down");
		}
		try {
			permits.acquire();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while waiting for a pooled object", e);
		}
		T object = idle.poll();
		if (object != null) {
			return object;
		}
		try {
			return factory.createNew();
		} catch (RuntimeException | Error e) {
			permits.release();
			throw e;
		}
	}

	@Override
	public void release(T object) {
		if (object == null) {
			return;
		}
		if (!shutdown && validator.isValid(object)) {
			idle.offer(object);
		} else {
			validator.invalidate(object);
		}
		permits.release();
	}

	@Override
	public void shutdown() {
		shutdown = true;
		T object;
		while ((object = idle.poll()) != null) {
			validator.invalidate(object);
		}
	}
}
