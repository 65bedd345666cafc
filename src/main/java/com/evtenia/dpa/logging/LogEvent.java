package com.evtenia.dpa.logging;

import java.util.EventObject;

/**
 * A log message together with what logged it.
 */
public class LogEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final LogMessage logMessage;

	public LogEvent(Object source, LogMessage logMessage)
	{
		// EventObject rejects a null source with an IllegalArgumentException.
		super(source);
		this.logMessage = logMessage;
	}

	public LogMessage getLogMessage()
	{
		return logMessage;
	}
}
