package com.evtenia.commons;

/**
 * Removes leading white space.
 */
public class LeftTrimmer implements Trimmer {

	@Override
	public String trim(String value) {
		if (value == null) {
			return null;
		}
		int start = 0;
		// Uses Character.isWhitespace, so a no-break space is not removed.
		while (start < value.length() && Character.isWhitespace(value.charAt(start))) {
			start++;
		}
		return value.substring(start);
	}
}
