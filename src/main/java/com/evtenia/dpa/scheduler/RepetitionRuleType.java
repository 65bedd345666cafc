package com.evtenia.dpa.scheduler;

/**
 * How a scheduled job repeats after it ran: R0 never, R1 always, R2 after a failure, R3 after a
 * success, R4 while a project variable meets a condition. The name starts the rule's definition.
 */
public enum RepetitionRuleType
{
	/**
	 * Names are matched literally against the start of stored definitions, so renaming one breaks
	 * those definitions.
	 */
	R0, R1, R2, R3, R4
}
