package com.evtenia.commons.validation;

/**
 * Checks the value of a system property.
 */
@FunctionalInterface
public interface ValidateSystemProperty<T> {

	/**
	 * @throws Exception
	 *             if the value is not acceptable
	 */
	void validate(T value) throws Exception;
}
