/*
 * Logger contract: open, set a formatter, write messages or empty lines, then close.
 */
package com.evtenia.dpa.logging;

public interface Logger extends LogListener {
	
	void open();

	void close();

	void setFormatter(Formatter formatter);

	void log(LogMessage m);

	void log(MessageType type, String msg);

	void log(Throwable t);

	void log(String msg, Throwable t);

	void logEmptyLine();
	
}
