package com.evtenia.commons.pool;

/**
 * Decides whether a pooled object can be used again, and releases one that cannot.
 */
public interface Validator<T> {

	/**
	 * Checked on release; false makes the pool invalidate the object and drop it.
	 */
	boolean isValid(T object);

	void invalidate(T object);
}
