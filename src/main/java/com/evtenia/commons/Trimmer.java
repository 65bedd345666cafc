package com.evtenia.commons;

/**
 * Removes white space from a value.
 */
public interface Trimmer {

	String trim(String value);
}
