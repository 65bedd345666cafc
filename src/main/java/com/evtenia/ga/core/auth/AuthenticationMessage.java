package com.evtenia.ga.core.auth;

import com.evtenia.ga.core.IMessage;
import com.evtenia.ga.core.MessageType;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A message resolved lazily from the authentication bundle in the reader's locale; the type
 * defaults to ERROR.
 */
public class AuthenticationMessage implements IMessage
{
	private MessageType messageType = MessageType.ERROR;
	
	private String messageKey = null;
	
	private Object [] variables = null;
	
	/**
	 * Default, error message
	 * @param messageKey The key in the resource bundle
	 */
	public AuthenticationMessage(String messageKey)
	{
		this.messageKey = messageKey;
	}
	
	/**
	 * Constructor with an explicit message type
	 * @param type The message type
	 * @param messageKey The key in the resource bundle
	 */
	public AuthenticationMessage(MessageType type, String messageKey)
	{
		this.messageType = type;
		this.messageKey = messageKey;
	}
	
	/**
	 * Constructor with a message and variable arguments
	 * @param messageKey The key in the resource bundle
	 * @param vars The values that will be used to populate the text in the resource bundle
	 */
	public AuthenticationMessage(String messageKey, Object ... vars)
	{
		this.messageKey = messageKey;
		this.variables = vars;
	}
	
	/**
	 * Constructor with a message type and variable arguments
	 * @param type The message type
	 * @param messageKey The key in the resource bundle
	 * @param vars The values that will be used to populate the text in the resource bundle
	 */
	public AuthenticationMessage(MessageType type, String messageKey, Object ... vars)
	{
		this.messageType = type;
		this.messageKey = messageKey;
		this.variables = vars;
	}
	
	@Override
	public MessageType getMessageType()
	{
		return this.messageType;
	}

	@Override
	public String getMessage(Locale lang)
	{
		String text = null;
		// MessageFormat runs only when there are arguments, so text with apostrophes or braces is
		// returned as written when there are none.
		if(this.variables != null && this.variables.length > 0)
		{
			text = MessageFormat.format(AuthenticationMessage.getString(lang, this.messageKey), variables);
		} else
		{
			text = AuthenticationMessage.getString(lang, this.messageKey);
		}
		return text;
	}
	
	public static String getString(Locale lang, String key)
	{
		// Throws MissingResourceException when the key is absent; no fallback text is used.
		return getBundle(lang).getString(key);
	}
	
	private static ResourceBundle getBundle(Locale lang)
	{
		// ResourceBundle caches bundles, so repeated lookups per locale are cheap.
		return ResourceBundle.getBundle("com.evtenia.ga.core.message.auth.AuthenticationMessages", lang);
	}
}
