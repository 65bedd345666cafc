package com.evtenia.ga.core.taskregistry;

/**
 * Thrown when the task registry can not be loaded or read.
 */
public class TaskRegistryException extends Exception {

	/**
	 * Kept fixed so serialized instances still read after compatible class changes.
	 */
	private static final long serialVersionUID = -4550184236807736015L;

	public TaskRegistryException(String message) {
		super(message);
	}

	public TaskRegistryException(Throwable cause) {
		super(cause);
	}
}
