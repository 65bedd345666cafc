/*
 * Declares get and set for a sender string; nothing else is required.
 */
package com.evtenia.dpa.system.messages;

public interface SystemMessage {
	public String getSender();
	public void setSender(String sender);
}
