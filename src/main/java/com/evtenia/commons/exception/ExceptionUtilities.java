package com.evtenia.commons.exception;

import java.util.Optional;

/**
 * Helpers for exception chains.
 */
public final class ExceptionUtilities {

	private ExceptionUtilities() {
	}

	/**
	 * Returns the first exception of the given type in the chain of causes, starting with the
	 * throwable itself.
	 */
	public static <T extends Throwable> Optional<T> getNestedException(Throwable throwable, Class<T> type) {
		Throwable current = throwable;
		while (current != null) {
			// The throwable itself is checked first, and subclasses of the type match as well.
			if (type.isInstance(current)) {
				return Optional.of(type.cast(current));
			}
			// Stops at a throwable that is its own cause, so the loop ends.
			if (current.getCause() == current) {
				break;
			}
			current = current.getCause();
		}
		return Optional.empty();
	}
}
