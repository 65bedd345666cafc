package com.evtenia.commons.pool;

/**
 * A pool of reusable objects.
 */
public interface Pool<T> {

	/**
	 * Takes an object from the pool, waiting while all are in use.
	 */
	T get();

	/**
	 * Gives an object back to the pool.
	 */
	void release(T object);

	/**
	 * Closes the pool; its objects are dropped.
	 */
	void shutdown();
}
