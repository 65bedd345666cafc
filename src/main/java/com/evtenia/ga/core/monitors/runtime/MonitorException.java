/*
 * Checked exception for monitor failures; the two-argument constructor keeps the underlying cause
 * when lower-level errors are wrapped.
 */
package com.evtenia.ga.core.monitors.runtime;

public class MonitorException extends Exception
{
	private static final long serialVersionUID = -9055261181551790889L;

	public MonitorException(String message)
	{
		super(message);
	}
	
	public MonitorException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
