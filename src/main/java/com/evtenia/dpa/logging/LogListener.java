package com.evtenia.dpa.logging;

/**
 * Receives the log messages of a job or project.
 */
public interface LogListener
{
	/**
	 * The event source is whatever logged the message.
	 */
	public void log(LogEvent event);
}
