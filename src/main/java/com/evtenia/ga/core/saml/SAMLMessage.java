/*
 * A localisable SAML message that stores a bundle key, a MessageType that defaults to ERROR, and
 * optional format arguments. The text is read from the SAMLMessages resource bundle only when
 * getMessage is called, in the locale given there.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.ga.core.IMessage;
import com.evtenia.ga.core.MessageType;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class SAMLMessage implements IMessage {
	
	private MessageType messageType = MessageType.ERROR;
	private String messageKey = null;
	private Object[] variables = null;
	
	public SAMLMessage(String messageKey) {
		this.messageKey = messageKey;
	}
	
	public SAMLMessage(MessageType messageType, String messageKey) {
		this.messageType = messageType;
		this.messageKey = messageKey;
	}
	
	public SAMLMessage(String messageKey, Object...variables) {
		this.messageKey = messageKey;
		this.variables = variables;
	}
	
	public SAMLMessage(MessageType messageType, String messageKey, Object...variables) {
		this.messageType = messageType;
		this.messageKey = messageKey;
		this.variables = variables;
	}

	@Override
	public MessageType getMessageType() {
		return messageType;
	}

	@Override
	public String getMessage(Locale locale) {
		
		String message = null;
		String realMessage = null;
		
		// MessageFormat runs only when there are arguments, so a bundle text such as "can''t"
		// comes back with its doubled quote unchanged when none were given.
		if (variables !=null && variables.length > 0) {
			realMessage = getString(locale, messageKey);
			message = MessageFormat.format(realMessage, variables);
		} else {
			message = getString(locale, messageKey);
		}
		
		return message;
	}
	
	/**
	 * SAMLController also calls this directly for plain lookups; a missing key raises
	 * MissingResourceException from ResourceBundle.
	 */
	public static String getString(Locale locale, String key) {
		
		ResourceBundle bundle  = null;
		bundle = getBundle(locale);
		
		return bundle.getString(key);
	}
	
	private static ResourceBundle getBundle(Locale locale) {
		
		return ResourceBundle.getBundle("com.evtenia.ga.core.message.saml.SAMLMessages", locale);
	}
}
