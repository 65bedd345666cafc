package com.evtenia.ga.projects.resources;

import com.evtenia.dpa.logging.LogMessage;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a resource test: success, what the test logged, and for a failure its stack
 * trace.
 */
public class TestResult implements Serializable
{
	private static final long serialVersionUID = 1380449862913316449L;

	private boolean success = false;
	private String stackTrace = null;
	private List<LogMessage> messages = new ArrayList<LogMessage>();

	/**
	 * Starts unsuccessful, with no stack trace and an empty message list.
	 */
	public TestResult()
	{
	}

	public TestResult(boolean success, Exception e)
	{
		this.success = success;
		// Only the printed stack trace is kept, not the exception. A null exception leaves it
		// null.
		if (e != null)
		{
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			this.stackTrace = sw.toString();
		}
	}

	public boolean isSuccess()
	{
		return this.success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public String getStackTrace()
	{
		return this.stackTrace;
	}

	public void setStackTrace(String stackTrace)
	{
		this.stackTrace = stackTrace;
	}

	public List<LogMessage> getMessages()
	{
		return this.messages;
	}

	public void setMessages(List<LogMessage> messages)
	{
		// Replaces the list outright. Null is accepted, and getMessages() then returns null.
		this.messages = messages;
	}
}
