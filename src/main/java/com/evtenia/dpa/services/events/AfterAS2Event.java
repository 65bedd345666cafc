package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;

/**
 * Base of the events logged after an AS2 message from a trading partner was handled.
 */
public abstract class AfterAS2Event extends AfterEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Passes every argument to AfterEvent unchanged; this class adds no state of its own.
	 */
	public AfterAS2Event(Object source, WebUserSession user, int domainId, char severity, long startTimeInMillis,
			String remarks)
	{
		super(source, user, domainId, severity, startTimeInMillis, remarks);
	}
}
