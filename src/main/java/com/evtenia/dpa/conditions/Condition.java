package com.evtenia.dpa.conditions;

/**
 * A parsed project condition (the "execute only if" and loop conditions of tasks).
 */
public interface Condition
{
	/**
	 * Checks that the condition is well formed (operands and operators fit together).
	 *
	 * @throws InvalidConditionSyntaxException when it is not
	 */
	void validate() throws InvalidConditionSyntaxException;
}
