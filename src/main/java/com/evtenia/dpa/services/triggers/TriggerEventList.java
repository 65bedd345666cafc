package com.evtenia.dpa.services.triggers;

import java.io.Serializable;

/**
 * An event type in a list of trigger events, ordered by its name (TriggerEventComparator).
 */
public class TriggerEventList implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The only state, and final, so an entry never changes its name once made.
	 */
	private final String eventName;

	public TriggerEventList(String eventName)
	{
		this.eventName = eventName;
	}

	public String getEventName()
	{
		return eventName;
	}
}
