package com.evtenia.commons.util.profile;

/**
 * The recorded calls of one profiled method, taken together.
 */
public interface MethodSummary {

	/**
	 * Returns the name of the method.
	 */
	String getName();
}
