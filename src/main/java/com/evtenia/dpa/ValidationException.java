package com.evtenia.dpa;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when validation finds one or more problems; each problem is a {@link Message}, and the
 * exception's own message is the summary of the first one.
 */
public class ValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	private List<Message> messages = null;

	public ValidationException(List<Message> messages)
	{
		// A null or empty list gives the exception a null message.
		super(messages == null || messages.isEmpty() ? null : messages.get(0).getSummary());
		// A null list becomes an empty one, so getMessages and containsError never see null. A
		// given list is kept as is, not copied.
		this.messages = messages == null ? new ArrayList<Message>(0) : messages;
	}

	public List<Message> getMessages()
	{
		return messages;
	}

	/**
	 * Whether any of the messages is an error, as opposed to a warning or information.
	 */
	public boolean containsError()
	{
		// With no messages, the result is false.
		for (Message message : messages)
		{
			if (message.isError())
				return true;
		}
		return false;
	}
}
