package com.evtenia.dpa.scheduler;

import java.io.Serializable;

/**
 * Decides whether, and when, a job runs again after it finished. The rule stops repeating at its
 * end time.
 */
public interface RepetitionRule extends Serializable
{
	/**
	 * The type's name is the first word of the definition; RepetitionRuleUtilities picks the class
	 * by it.
	 */
	public RepetitionRuleType getType();

	/**
	 * Works out the next repeat time from the outcome of the run just finished (ignored, a
	 * Boolean success flag, or a variable's value, by rule type). A next repeat time of 0 means
	 * the job does not repeat.
	 */
	public void computeNextRepeatTime(Object value);

	public long getNextRepeatTime();

	/**
	 * The definition the rule is stored as, read back by RepetitionRuleUtilities.
	 */
	public String getDefinition();

	public long getEndTime();

	public void setEndTime(long endTime);
}
