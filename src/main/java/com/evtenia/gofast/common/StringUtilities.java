package com.evtenia.gofast.common;

/**
 * String helpers of the GoFast library.
 */
public class StringUtilities {

	private StringUtilities() {
	}

	/**
	 * @return true for null and for the empty string
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
