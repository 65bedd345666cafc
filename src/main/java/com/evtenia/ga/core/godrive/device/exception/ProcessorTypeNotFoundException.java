/*
 * A checked exception, so callers must catch or declare it; the four constructors pass message and
 * cause straight to Exception.
 */
package com.evtenia.ga.core.godrive.device.exception;

public class ProcessorTypeNotFoundException extends Exception {

	private static final long serialVersionUID = 8920217756666591566L;

	public ProcessorTypeNotFoundException() {
	}

	public ProcessorTypeNotFoundException(String message) {
		super(message);
	}

	public ProcessorTypeNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProcessorTypeNotFoundException(Throwable cause) {
		super(cause);
	}
}
