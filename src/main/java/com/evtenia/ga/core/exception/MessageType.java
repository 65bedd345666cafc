/*
 * Severity of a Message; Message starts as ERROR unless told otherwise.
 */
package com.evtenia.ga.core.exception;

public enum MessageType {

	WARN, ERROR, INFO
}
