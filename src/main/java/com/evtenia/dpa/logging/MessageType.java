package com.evtenia.dpa.logging;

/**
 * The level of a log message, from the most detailed to the most severe.
 */
public enum MessageType
{
	/**
	 * Declared from least to most severe, so comparing ordinals compares severity.
	 */
	DEBUG, INFO, WARN, ERROR;
}
