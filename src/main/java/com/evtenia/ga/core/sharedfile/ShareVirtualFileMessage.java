/*
 * Holds the text for a virtual-file sharing message, looked up per locale in the ShareVirtualFile
 * resource bundle. The key and optional arguments are stored at construction, and getMessage loads
 * the bundle on each call and formats any arguments into the pattern.
 */
package com.evtenia.ga.core.sharedfile;

import com.evtenia.ga.core.IMessage;
import com.evtenia.ga.core.MessageType;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ShareVirtualFileMessage implements IMessage {
	
	/**
	 * Constructors that take no MessageType leave the message as an error.
	 */
	private MessageType messageType = MessageType.ERROR;
	
	private String messageKey = null;
	
	private Object [] variables = null;
	
	public ShareVirtualFileMessage(String messageKey) {
		this.messageKey = messageKey;
	}
	
	public ShareVirtualFileMessage(String messageKey,Object... variables) {
		this.messageKey = messageKey;
		this.variables = variables;
	}
	
	public ShareVirtualFileMessage(MessageType messageType,String messageKey) {
		this.messageType = messageType;
		this.messageKey = messageKey;
	}
	
	public ShareVirtualFileMessage(MessageType messageType,String messageKey,Object... variables) {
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
		ResourceBundle bundle = null;
		String msg = null;
		
		// Only non-empty arguments go through MessageFormat, so a text without arguments comes
		// back exactly as stored, quotes and braces included.
		if(variables != null && variables.length > 0) {
			msg = MessageFormat.format(getString(locale,messageKey),variables);
		}else {
			msg = getString(locale,messageKey);
		}
		
		return msg;
	}
	
	private String getString(Locale locale,String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.ShareVirtualFile",locale);
		return bundle.getString(messageKey);
	}
}
