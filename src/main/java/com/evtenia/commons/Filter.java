package com.evtenia.commons;

/**
 * Decides whether an object, typically a file name, passes.
 */
public interface Filter {

	/**
	 * Returns true if the object passes this filter.
	 */
	boolean accept(Object obj);
}
