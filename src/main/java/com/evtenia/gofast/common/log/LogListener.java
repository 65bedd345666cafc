package com.evtenia.gofast.common.log;

/**
 * Receives the log messages of the GoFast library.
 */
public interface LogListener {
	void info(String message);

	void warn(String message);

	void error(String message);

	void error(String message, Throwable ex);

	void debug(String message);

	void trace(String message);

	/**
	 * Reports whether debug messages are kept by this listener.
	 */
	boolean isDebugEnabled();

	boolean isTraceEnabled();
}
