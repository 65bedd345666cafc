package com.evtenia.dpa.scheduler;

import java.io.Serializable;
import java.util.Calendar;

/**
 * When a scheduled job or monitor fires. A trigger is stored as its definition, read back by
 * TriggerUtilities.parseTriggerDefinition.
 */
public interface Trigger extends Serializable
{
	/**
	 * The first fire time from now on, or null when the trigger fires no more.
	 */
	public Calendar getFirstFireTime();

	/**
	 * The first fire time after last (after now when last is null), or null when there is none.
	 */
	public Calendar getNextFireTime(Calendar last);

	/**
	 * The first fire time after last, in milliseconds, or -1 when there is none.
	 */
	public long getNextFireTime(long last);

	/**
	 * This is the text that parseTriggerDefinition reads back. Its first three characters are the
	 * TriggerType code.
	 */
	public String getDefinition();
}
