/*
 * Abstract localized message: a subclass supplies the ResourceBundle for a locale, and getMessage
 * looks up messageKey there, filling placeholders from variables when there are any. The type
 * defaults to ERROR unless a constructor or the setter changes it.
 */
package com.evtenia.ga.core.exception;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class Message
{
	protected MessageType messageType = MessageType.ERROR;
	protected String messageKey = null;
	protected Object[] variables = null;
	
	public Message(String messageKey)
	{
		this.messageKey = messageKey;
	}
	
	public Message(String messageKey, Object... variables)
	{
		this.messageKey = messageKey;
		this.variables = variables;
	}

	public Message(MessageType messageType, String messageKey)
	{
		this.messageType = messageType;
		this.messageKey = messageKey;
	}
	
	public Message(MessageType messageType, String messageKey, Object... variables)
	{
		this.messageType = messageType;
		this.messageKey = messageKey;
		this.variables = variables;
	}

	public String getMessage(Locale locale)
	{
		String ret = "unknown";
		
		// The bundle text is run through MessageFormat only when variables is set, so a pattern
		// "File {0} missing" with variable "a.txt" gives "File a.txt missing"; without variables
		// the text, including any braces or quotes, is returned unchanged.
		if (variables != null)
		{
			String message = getString(locale, messageKey);
			ret = MessageFormat.format(message, variables);
		} else
		{
			ret = getString(locale, messageKey);
		}
			
		return ret;
	}	
	
	public abstract ResourceBundle getBundle(Locale locale);
	
	public MessageType getMessageType()
	{
		return messageType;
	}

	public void setMessageType(MessageType messageType)
	{
		this.messageType = messageType;
	}
	
	private String getString(Locale locale, String messageKey)
	{
		ResourceBundle bd = getBundle(locale);
		return bd.getString(messageKey);
	}
}
