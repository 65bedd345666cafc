package com.evtenia.ga.projects;

import java.util.EventObject;

/**
 * Sent to execution listeners when a project component starts, finishes or is cancelled. The
 * source is the component.
 */
public class ExecutionEvent extends EventObject
{
	private static final long serialVersionUID = 4017226893360121185L;

	/**
	 * Carries nothing but its source. Listeners read the component from getSource().
	 */
	public ExecutionEvent(Object source)
	{
		super(source);
	}
}
