package com.evtenia.dpa.scheduler;

import java.text.ParseException;

/**
 * Repeats a job only after a run that fails, with the delay and up to the end time of the basic
 * rule. Definition as for the basic rule, with the type name R2.
 */
public class OnFailureRepetitionRule extends BasicRepetitionRule
{
	private static final long serialVersionUID = 1L;

	public OnFailureRepetitionRule(int duration, TimeUnit durationUnits, int delay, TimeUnit delayUnits)
	{
		super(duration, durationUnits, delay, delayUnits);
	}

	public OnFailureRepetitionRule(String definition) throws ParseException
	{
		super(definition);
	}

	@Override
	public RepetitionRuleType getType()
	{
		return RepetitionRuleType.R2;
	}

	/**
	 * The value is whether the run succeeded; after a run that succeeded there is no repeat.
	 */
	@Override
	public void computeNextRepeatTime(Object succeeded)
	{
		// Only Boolean.TRUE counts as success; null or any other value repeats as the basic rule
		// does, and 0 stops repeating.
		if (Boolean.TRUE.equals(succeeded))
			nextRepeatTime = 0L;
		else
			super.computeNextRepeatTime(succeeded);
	}
}
