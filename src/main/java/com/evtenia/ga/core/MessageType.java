/*
 * Severities returned by IMessage.getMessageType, where GenericMessage always reports ERROR.
 */
package com.evtenia.ga.core;

public enum MessageType {

	WARN,
	ERROR,
	INFO;
}
