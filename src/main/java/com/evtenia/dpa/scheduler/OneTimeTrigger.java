package com.evtenia.dpa.scheduler;

import java.text.ParseException;
import java.time.ZonedDateTime;
import java.util.Calendar;

/**
 * Fires once, on the start date at the fire time. Definition: ONE, start date and fire time, e.g.
 * "ONE 20240315 1430".
 */
public class OneTimeTrigger extends AbstractTrigger
{
	private static final long serialVersionUID = 1L;

	/**
	 * Today at the current time.
	 */
	public OneTimeTrigger()
	{
		super();
	}

	public OneTimeTrigger(String definition) throws ParseException
	{
		String[] params = definition.split(" ");
		// Exactly three fields: a one-time trigger takes no end date.
		if (params.length != 3)
			throw new ParseException("Invalid trigger definition: " + definition, 0);
		if (!params[0].equals(TriggerType.ONE_TIME.getCode()))
			throw new ParseException("Invalid trigger code: " + params[0], 0);

		setStartDate(TriggerUtilities.parseDate(params[1]));
		setFireTime(TriggerUtilities.parseTime(params[2]));
	}

	/**
	 * The one fire time while it is after last (after now for a null last), else null.
	 */
	@Override
	public Calendar getNextFireTime(Calendar last)
	{
		ZonedDateTime fire = getStartDateTime();
		// Without a last run the window opens one millisecond (1,000,000 ns) before now, so a fire
		// time at this very instant still fires.
		ZonedDateTime after = last == null ? ZonedDateTime.now().minusNanos(1000000L) : toZoned(last);
		// Once last is at or after the fire time this returns null, so the trigger never fires
		// twice.
		if (!fire.isAfter(after))
			return null;
		Calendar c = Calendar.getInstance();
		// Via epoch milliseconds, so the Calendar holds the same instant in the default time zone.
		c.setTimeInMillis(fire.toInstant().toEpochMilli());
		return c;
	}

	@Override
	public String getDefinition()
	{
		StringBuilder definition = new StringBuilder(32);
		definition.append(TriggerType.ONE_TIME.getCode());
		appendStart(definition);
		return definition.toString();
	}
}
