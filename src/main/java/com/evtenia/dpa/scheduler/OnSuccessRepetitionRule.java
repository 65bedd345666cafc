package com.evtenia.dpa.scheduler;

import java.text.ParseException;

/**
 * Repeats a job only after a run that succeeds, with the delay and up to the end time of the basic
 * rule. Definition as for the basic rule, with the type name R3.
 */
public class OnSuccessRepetitionRule extends BasicRepetitionRule
{
	private static final long serialVersionUID = 1L;

	public OnSuccessRepetitionRule(int duration, TimeUnit durationUnits, int delay, TimeUnit delayUnits)
	{
		super(duration, durationUnits, delay, delayUnits);
	}

	public OnSuccessRepetitionRule(String definition) throws ParseException
	{
		super(definition);
	}

	@Override
	public RepetitionRuleType getType()
	{
		return RepetitionRuleType.R3;
	}

	/**
	 * The value is whether the run succeeded; after a run that failed there is no repeat.
	 */
	@Override
	public void computeNextRepeatTime(Object succeeded)
	{
		// A null or non-Boolean value counts as failure here; only Boolean.TRUE lets the basic
		// rule set the repeat time.
		if (!Boolean.TRUE.equals(succeeded))
			nextRepeatTime = 0L;
		else
			super.computeNextRepeatTime(succeeded);
	}
}
