package com.evtenia.dpa.conditions;

/**
 * A condition text is not valid condition syntax; the message says where and why.
 */
public class InvalidConditionSyntaxException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidConditionSyntaxException(String message, Throwable cause)
	{
		// Keeps the cause so the parser's own stack trace stays visible.
		super(message, cause);
	}
}
