package com.evtenia.dpa.scheduler;

import java.text.ParseException;

/**
 * Reads repetition rule definitions.
 */
public class RepetitionRuleUtilities
{
	/**
	 * The rule a definition describes, by the type name it starts with; null for no definition
	 * or R0 (never repeat).
	 */
	public static RepetitionRule parseRepetitionRule(String definition) throws ParseException
	{
		if (definition == null || definition.trim().length() == 0)
			return null;

		// The first word up to the first space; a definition with a leading space gives an empty
		// type and is rejected.
		String type = definition.split(" ", 2)[0];
		// R0 gives null, the same as having no rule.
		if (type.equals(RepetitionRuleType.R0.toString()))
			return null;
		if (type.equals(RepetitionRuleType.R1.toString()))
			return new BasicRepetitionRule(definition);
		if (type.equals(RepetitionRuleType.R2.toString()))
			return new OnFailureRepetitionRule(definition);
		if (type.equals(RepetitionRuleType.R3.toString()))
			return new OnSuccessRepetitionRule(definition);
		if (type.equals(RepetitionRuleType.R4.toString()))
		{
			try
			{
				return new ConditionalRepetitionRule(definition);
			}
			catch (IllegalArgumentException e)
			{
				// A bad conditional definition is reported as ParseException, like every other
				// invalid definition.
				throw new ParseException("Invalid repetition rule definition: " + definition, 0);
			}
		}
		throw new ParseException("Invalid repetition rule definition: " + definition, 0);
	}
}
