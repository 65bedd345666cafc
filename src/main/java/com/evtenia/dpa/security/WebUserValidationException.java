/*
 * Exception that carries a list of Message entries, each given ERROR severity when built from a
 * string, plus an optional separate list of localized messages. getMessage and getLocalizedMessage
 * join the summaries of their list, one per line, and fall back to the Throwable message when the
 * list is absent.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.Message.Severity;

import java.util.ArrayList;

/**
 * This exception is thrown during user account validation operations.
 *
 */
public class WebUserValidationException extends Exception
{
	private static final long serialVersionUID = -680652836054668310L;

	/**
	 * Stays null after the no-argument and Throwable-only constructors, so size() needs one of the
	 * other constructors.
	 */
	private ArrayList<Message> messages = null;
	
	private ArrayList<Message> localizedMessages = null;

	public WebUserValidationException()
	{
		super();
	}
	
	/**
	 * The list is stored by reference, not copied, and getMessages returns that same list.
	 */
	public WebUserValidationException(ArrayList<Message> messages)
	{
		this.messages = messages;
	}

	public WebUserValidationException(ArrayList<Message> messages, ArrayList<Message> localizedMessages)
	{
		this.messages = messages;
		this.localizedMessages = localizedMessages;
	}
	
	public WebUserValidationException(String message, Throwable cause)
	{
		super(message, cause);
		messages = new ArrayList<Message>(1);
		messages.add(new Message(Severity.ERROR, message));
	}

	public WebUserValidationException(String message)
	{
		super(message);
		messages = new ArrayList<Message>(1);
		messages.add(new Message(Severity.ERROR, message));
	}

	public WebUserValidationException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}

	public int size()
	{
		return messages.size();
	}

	/**
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage()
	{
		if( messages == null )
			return super.getMessage();

		StringBuffer sb = new StringBuffer();

		for(Message msg : messages)
		{
			sb.append(msg.getSummary());
			sb.append("\n");
		}

		return sb.toString();
	}
	
	/**
	 * Without localized messages this returns getMessage, so the text is still built from messages
	 * when those exist.
	 */
	public String getLocalizedMessage()
	{
		if( localizedMessages == null )
			return getMessage();

		StringBuffer sb = new StringBuffer();

		for(Message msg : localizedMessages)
		{
			sb.append(msg.getSummary());
			sb.append("\n");
		}

		return sb.toString();
	}

	public ArrayList<Message> getMessages()
	{
		return messages;
	}

	/**
	 * Creates the localized list on first use, and each added text gets ERROR severity.
	 */
	public void addLocalizedMessage(String msg)
	{
		if( localizedMessages == null )
			localizedMessages = new ArrayList<Message>(1);
		
		localizedMessages.add(new Message(Severity.ERROR, msg));
	}
	
	public ArrayList<Message> getLocalizedMessages()
	{
		return localizedMessages;
	}
	
	
}
