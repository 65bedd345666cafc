package com.evtenia.ga.ws.rest;

import java.util.List;

/**
 * Body of a REST error response: the status and either one message or a list of messages.
 */
public class RestError
{
	/**
	 * Fields are set only by the constructors; the class has no getters or setters.
	 */
	private RestErrorStatus status = null;

	/**
	 * Null when the error carries a list of messages.
	 */
	private String message = null;

	/**
	 * Null when the error carries one message.
	 */
	private List<String> messages = null;

	/**
	 * Leaves messages null; the other constructor leaves message null.
	 */
	public RestError(final RestErrorStatus status, final String message)
	{
		this.status = status;
		this.message = message;
	}

	public RestError(final RestErrorStatus status, final List<String> messages)
	{
		this.status = status;
		this.messages = messages;
	}
}
