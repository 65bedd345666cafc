package com.evtenia.dpa.logging;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * One message of a job or project log: its level, text and time, and for an error the exception
 * and its stack trace (which the job log writes to a file of its own).
 */
public class LogMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final MessageType type;
	private String message;
	private final long timestamp;
	private String stackTrace = null;
	/**
	 * Not serialized: after deserialization getThrowable returns null and only the stack trace
	 * text remains.
	 */
	private transient Throwable throwable = null;

	public LogMessage(MessageType type, String message)
	{
		// The time is taken when the message is created, not when it is written.
		this(type, message, System.currentTimeMillis(), null);
	}

	/**
	 * A message logged elsewhere (an agent), with its own time and stack trace (null for none).
	 */
	public LogMessage(MessageType type, String message, long timestamp, String stackTrace)
	{
		this.type = type;
		this.message = message;
		this.timestamp = timestamp;
		this.stackTrace = stackTrace;
	}

	/**
	 * An error message for the exception, with its stack trace.
	 */
	public LogMessage(Throwable throwable)
	{
		this(throwable, true, false);
	}

	/**
	 * An error message with its own text for the exception, with the exception's stack trace.
	 */
	public LogMessage(String message, Throwable throwable)
	{
		this(MessageType.ERROR, message);
		this.throwable = throwable;
		// A null throwable gives a null stack trace; getStackTrace allows null.
		this.stackTrace = getStackTrace(throwable);
	}

	/**
	 * An error message for the exception; withCauses adds the messages of its causes (different
	 * from the message itself), withStackTrace keeps its stack trace.
	 */
	public LogMessage(Throwable throwable, boolean withStackTrace, boolean withCauses)
	{
		// The throwable must not be null here. Without a message of its own, its toString (class
		// name) is used.
		this(MessageType.ERROR, getMessage(throwable));
		this.throwable = throwable;
		if (withCauses)
		{
			// Walks the cause chain. A cause's text is added only when the message does not
			// already contain it, so a wrapper that repeats its cause's message is not doubled.
			// E.g. "Load failed" with cause "Disk full" gives "Load failed Disk full".
			for (Throwable cause = throwable.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause())
			{
				String text = getMessage(cause);
				if (!message.contains(text))
					message = message + " " + text;
			}
		}
		if (withStackTrace)
			this.stackTrace = getStackTrace(throwable);
	}

	public MessageType getType()
	{
		return type;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * Adds text at the end of the message, after a blank.
	 */
	public void appendToMessage(String text)
	{
		// A null message becomes the text alone, without a leading blank.
		message = message == null ? text : message + " " + text;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public String getStackTrace()
	{
		return stackTrace;
	}

	public void setStackTrace(String stackTrace)
	{
		this.stackTrace = stackTrace;
	}

	public Throwable getThrowable()
	{
		return throwable;
	}

	private static String getMessage(Throwable throwable)
	{
		return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
	}

	private static String getStackTrace(Throwable throwable)
	{
		if (throwable == null)
			return null;
		StringWriter out = new StringWriter();
		throwable.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
