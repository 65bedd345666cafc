package com.evtenia.dpa.scheduler;

import java.text.ParseException;

/**
 * Repeats a job after every run, delay units after it finished, until duration units have passed
 * since the rule was made (its end time). Definition: the type name, duration, duration unit
 * code, delay and delay unit code, e.g. "R1 2 H 20 M".
 */
public class BasicRepetitionRule implements RepetitionRule
{
	private static final long serialVersionUID = 1L;

	protected int duration = 0;
	protected TimeUnit durationUnits = null;
	protected int delay = 0;
	protected TimeUnit delayUnits = null;

	protected long durationMillis = 0L;
	protected long delayMillis = 0L;
	protected long endTime = 0L;
	protected long nextRepeatTime = 0L;

	/**
	 * For subclasses that read their own definition and then compute the times.
	 */
	protected BasicRepetitionRule()
	{
	}

	public BasicRepetitionRule(int duration, TimeUnit durationUnits, int delay, TimeUnit delayUnits)
	{
		this.duration = duration;
		this.durationUnits = durationUnits;
		this.delay = delay;
		this.delayUnits = delayUnits;
		computeDurationMillis();
		computeDelayMillis();
		computeEndTime();
	}

	public BasicRepetitionRule(String definition) throws ParseException
	{
		// Fields are split on single spaces; exactly five are needed and the first must equal this
		// rule's type code, so a subclass rejects R1 definitions.
		String[] params = definition.split(" ");
		if (params.length != 5 || !params[0].equals(this.getType().toString()))
			throw new ParseException("Invalid repetition rule definition: " + definition, 0);

		try
		{
			duration = Integer.parseInt(params[1]);
			durationUnits = TimeUnit.parse(params[2]);
			delay = Integer.parseInt(params[3]);
			delayUnits = TimeUnit.parse(params[4]);
		}
		catch (IllegalArgumentException e)
		{
			// NumberFormatException is an IllegalArgumentException, so a bad number is reported as
			// a ParseException at offset 0.
			throw new ParseException("Invalid repetition rule definition: " + definition, 0);
		}
		computeDurationMillis();
		computeDelayMillis();
		computeEndTime();
	}

	public RepetitionRuleType getType()
	{
		return RepetitionRuleType.R1;
	}

	public int getDuration()
	{
		return duration;
	}

	public TimeUnit getDurationUnits()
	{
		return durationUnits;
	}

	public int getDelay()
	{
		return delay;
	}

	public TimeUnit getDelayUnits()
	{
		return delayUnits;
	}

	protected void computeDurationMillis()
	{
		durationMillis = toMillis(duration, durationUnits);
	}

	protected void computeDelayMillis()
	{
		delayMillis = toMillis(delay, delayUnits);
	}

	/**
	 * Repeating ends the duration after now.
	 */
	protected void computeEndTime()
	{
		// The end counts from when this object is made, not from a job's first run.
		endTime = System.currentTimeMillis() + durationMillis;
	}

	/**
	 * The next repeat is the delay after now, or 0 (no repeat) when that is past the end time.
	 */
	public void computeNextRepeatTime(Object value)
	{
		long next = System.currentTimeMillis() + delayMillis;
		// E.g. "R1 2 H 20 M": end is made + 7,200,000 ms. A run ending at made + 6,000,000 gives
		// next = end, which still repeats; one ending 100,000 ms later gives 0.
		nextRepeatTime = next > endTime ? 0L : next;
	}

	public long getNextRepeatTime()
	{
		return nextRepeatTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public String getDefinition()
	{
		StringBuilder definition = new StringBuilder(32);
		definition.append(getType().toString());
		definition.append(' ').append(duration);
		// Both units must be set, or this throws.
		definition.append(' ').append(durationUnits.getCode());
		definition.append(' ').append(delay);
		definition.append(' ').append(delayUnits.getCode());
		return definition.toString();
	}

	/**
	 * Long literals keep the product out of int overflow; any unit not listed counts as days.
	 */
	private static long toMillis(int amount, TimeUnit unit)
	{
		switch (unit)
		{
			case SECONDS:
				return amount * 1000L;
			case MINUTES:
				return amount * 60L * 1000L;
			case HOURS:
				return amount * 60L * 60L * 1000L;
			default:
				return amount * 24L * 60L * 60L * 1000L;
		}
	}
}
