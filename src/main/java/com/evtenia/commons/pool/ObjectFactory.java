package com.evtenia.commons.pool;

/**
 * Creates the objects of a pool.
 */
public interface ObjectFactory<T> {

	/**
	 * Called by the pool when a permit is held and no idle object exists.
	 */
	T createNew();
}
