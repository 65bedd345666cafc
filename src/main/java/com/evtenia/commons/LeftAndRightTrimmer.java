package com.evtenia.commons;

/**
 * Removes leading and trailing white space.
 */
public class LeftAndRightTrimmer implements Trimmer {

	@Override
	public String trim(String value) {
		// strip removes Unicode white space, while trim removes only chars up to the space
		// character.
		return value == null ? null : value.strip();
	}
}
