/*
 * A PrintStream that turns each println value into a string and sends it to an slf4j logger at one
 * fixed level, while a bare println is dropped. print and write are not overridden, so those calls
 * still reach the wrapped stream.
 */
package com.evtenia.dpa.logging;

import java.io.PrintStream;

public class LoggerRedirectStream extends PrintStream {

	private Level level = null;
	private org.slf4j.Logger logger = null;

	public LoggerRedirectStream(Level level, PrintStream ps, org.slf4j.Logger logger) {
		super(ps);
		this.level = level;
		this.logger = logger;
	}

	private void log(String msg) {
		// Covers every Level constant; a null level makes the switch throw NullPointerException.
		switch (level) {
			case ERROR: {
				logger.error(msg);
				break;
			}
			case WARN: {
				logger.warn(msg);
				break;
			}
			case INFO: {
				logger.info(msg);
				break;
			}
			case DEBUG: {
				logger.debug(msg);
				break;
			}
			case TRACE: {
				logger.trace(msg);
				break;
			}
		}
	}

	@Override
	public void println(String x) {
		log(String.valueOf(x));
	}

	@Override
	public void println() {
		// do nothing
	}

	@Override
	public void println(boolean x) {
		log(String.valueOf(x));
	}

	@Override
	public void println(char x) {
		log(String.valueOf(x));
	}

	@Override
	public void println(char[] x) {
		log(String.valueOf(x));
	}
	
	@Override
	public void println(double x) {
		log(String.valueOf(x));
	}
	
	@Override
	public void println(float x) {
		log(String.valueOf(x));
	}

	@Override
	public void println(int x) {
		log(String.valueOf(x));
	}

	@Override
	public void println(long x) {
		log(String.valueOf(x));
	}

	@Override
	public void println(Object x) {
		log(String.valueOf(x));
	}

	public enum Level {
		ERROR, WARN, INFO, DEBUG, TRACE;
	}
}
