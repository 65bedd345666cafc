/*
 * Checked exception that carries one or more Message objects; its own message text is the first
 * Message rendered in the locale given at construction, while getMessages exposes the full list.
 */
package com.evtenia.ga.core.exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Used for passing messages with an exception
 */
public class MessageException extends Exception
{
	private static final long serialVersionUID = -9029897974279114210L;
	
	protected List<Message> messages = new ArrayList<Message>(1);
	
	public MessageException(List<Message> list, Locale locale)
	{
		// An empty list fails here with IndexOutOfBoundsException, before anything is copied.
		super(list.get(0).getMessage(locale));
		messages.addAll(list);
	}	
	
	public MessageException(Message message, Exception ex, Locale locale)
	{
		super(message.getMessage(locale), ex);
		messages.add(message);
	}
	
	public MessageException(Message message, Locale locale)
	{
		super(message.getMessage(locale));
		
		messages.add(message);
	}

	public List<Message> getMessages()
	{
		return messages;
	}

	public void setMessages(List<Message> messages)
	{
		this.messages = messages;
	}
}
