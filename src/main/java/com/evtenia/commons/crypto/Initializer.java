package com.evtenia.commons.crypto;

/**
 * A class, loaded by name, that supplies key material.
 */
public interface Initializer {

	/**
	 * Returns the key material supplied by the class that is loaded by name.
	 */
	byte[] getBytes();
}
