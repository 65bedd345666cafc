/*
 * Message contract made of a severity type plus text rendered for a given locale.
 */
package com.evtenia.ga.core;

import java.util.Locale;

public interface IMessage {

	public MessageType getMessageType();
	public String getMessage(Locale locale);
}
