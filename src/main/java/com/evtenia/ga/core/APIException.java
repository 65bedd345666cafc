/*
 * Checked exception carrying one or more IMessage objects. Its own message text is the first
 * message, rendered in the system log locale from DPASettings.
 */
package com.evtenia.ga.core;

import com.evtenia.dpa.DPASettings;

import java.util.ArrayList;
import java.util.List;

public class APIException extends Exception {
	
	private static final long serialVersionUID = -9029897974279114210L;

	private List<IMessage> messages=new ArrayList<IMessage>(1);

	public APIException(List<IMessage> messages) {
		
		// An empty list fails here at get(0), before any message is stored.
		super(messages.get(0).getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()));
		this.messages.addAll(messages);
	}
	
	public APIException(IMessage message) {
		
		super(message.getMessage(DPASettings.getCurrentSettings().getSystemLogLocale()));
		messages.add(message);
	}

	public List<IMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<IMessage> messages) {
		this.messages = messages;
	}
}
