package com.evtenia.commons;

import java.io.Serializable;

/**
 * A message for the user or the log: a severity and a summary text.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * How serious a message is.
	 */
	public enum Severity {
		INFO, WARN, ERROR
	}

	private final Severity severity;
	private final String summary;

	/**
	 * An error message.
	 */
	public Message(String summary) {
		// A message given without a severity is an error.
		this(Severity.ERROR, summary);
	}

	public Message(Severity severity, String summary) {
		this.severity = severity;
		this.summary = summary;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getSummary() {
		return summary;
	}

	@Override
	public String toString() {
		// Only the summary; the severity is not part of the text.
		return summary;
	}
}
