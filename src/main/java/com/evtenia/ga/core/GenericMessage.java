/*
 * IMessage holding fixed text whose type is always ERROR. The requested locale is ignored, so
 * every caller gets the same string.
 */
package com.evtenia.ga.core;

import java.util.Locale;

public class GenericMessage implements IMessage {
	
	private MessageType messageType=MessageType.ERROR;
	private String message=null;
	
	public GenericMessage(String message) {
		
		this.message=message;
	}

	@Override
	public MessageType getMessageType() {

		return messageType;
	}

	@Override
	public String getMessage(Locale locale) {
		return message;
	}

}
