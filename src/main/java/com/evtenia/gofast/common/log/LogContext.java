package com.evtenia.gofast.common.log;

/**
 * Where the GoFast library sends its log messages; without a listener they are dropped.
 */
public class LogContext {

	private static final LogContext INSTANCE = new LogContext();

	private volatile LogListener listener = null;

	private LogContext() {
	}

	public static LogContext getInstance() {
		return INSTANCE;
	}

	public void setListener(LogListener listener) {
		this.listener = listener;
	}

	public void info(String message) {
		LogListener l = listener;
		if (l != null) {
			l.info(message);
		}
	}

	public void warn(String message) {
		LogListener l = listener;
		if (l != null) {
			l.warn(message);
		}
	}

	public void error(String message, Throwable ex) {
		LogListener l = listener;
		if (l != null) {
			l.error(message, ex);
		}
	}

	public void debug(String message) {
		LogListener l = listener;
		if (l != null && l.isDebugEnabled()) {
			l.debug(message);
		}
	}
}
