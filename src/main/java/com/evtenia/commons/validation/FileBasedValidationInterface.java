package com.evtenia.commons.validation;

/**
 * An object whose settings may point at key files, which the check of file-based keys looks
 * for.
 */
public interface FileBasedValidationInterface {

	/**
	 * Returns true if a key or certificate of the object is kept in a file.
	 */
	boolean isFileBasedKeysConfigured();
}
