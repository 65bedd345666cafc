package com.evtenia.dpa;

import java.io.Serializable;

/**
 * A message for the user or the log: a severity and a summary.
 */
public class Message implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Severity of a message. The code is the one-letter form that logs and events store.
	 */
	public static enum Severity
	{
		INFO('I'), WARN('W'), ERROR('E');

		private final char code;

		private Severity(char code)
		{
			this.code = code;
		}

		public char getCode()
		{
			return code;
		}
	}

	/**
	 * This default only holds until a constructor runs; both constructors assign it, so a null
	 * severity passed in stays null and isError is false.
	 */
	private Severity severity = Severity.ERROR;
	private String summary = null;

	/**
	 * An error message with the given summary.
	 */
	public Message(String summary)
	{
		this(Severity.ERROR, summary);
	}

	public Message(Severity severity, String summary)
	{
		this.severity = severity;
		this.summary = summary;
	}

	/**
	 * An error message for the given failure: its message, or its class name when it has none.
	 */
	public Message(Throwable t)
	{
		// t must not be null. Throwable.toString without a message is just the class name.
		this(Severity.ERROR, t.getMessage() != null ? t.getMessage() : t.toString());
	}

	public Severity getSeverity()
	{
		return severity;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	/**
	 * The message has no separate detail text; like a faces message without one, the detail is the
	 * summary.
	 */
	public String getDetail()
	{
		return summary;
	}

	public boolean isError()
	{
		// Only ERROR counts; WARN and INFO do not, which ValidationException.containsError relies
		// on.
		return severity == Severity.ERROR;
	}

	@Override
	public String toString()
	{
		return summary;
	}
}
