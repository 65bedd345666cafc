package com.evtenia.commons.util.profile;

/**
 * One recorded call of a profiled method.
 */
public interface MethodDetail {

	/**
	 * Returns the name of the method.
	 */
	String getName();
}
