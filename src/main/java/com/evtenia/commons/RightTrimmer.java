package com.evtenia.commons;

/**
 * Removes trailing white space.
 */
public class RightTrimmer implements Trimmer {

	@Override
	public String trim(String value) {
		if (value == null) {
			return null;
		}
		// Character.isWhitespace differs from String.trim: control characters stay, and the result
		// is "" when all is white space.
		int end = value.length();
		while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) {
			end--;
		}
		return value.substring(0, end);
	}
}
