package com.evtenia.dpa.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class RepetitionRuleUtilitiesTest
{
	private static final long TWENTY_MINUTES = 20L * 60L * 1000L;

	@Test
	void basicRuleRepeatsAfterTheDelayUntilTheEndTime() throws ParseException
	{
		RepetitionRule rule = RepetitionRuleUtilities.parseRepetitionRule("R1 2 H 20 M");
		assertEquals(RepetitionRuleType.R1, rule.getType());
		assertEquals("R1 2 H 20 M", rule.getDefinition());

		long before = System.currentTimeMillis();
		rule.computeNextRepeatTime(null);
		long next = rule.getNextRepeatTime();
		assertTrue(next >= before + TWENTY_MINUTES && next <= System.currentTimeMillis() + TWENTY_MINUTES);

		// the next repeat would fall after the end time: no repeat
		rule.setEndTime(System.currentTimeMillis() + TWENTY_MINUTES / 2);
		rule.computeNextRepeatTime(null);
		assertEquals(0L, rule.getNextRepeatTime());
	}

	@Test
	void failureAndSuccessRulesRepeatOnlyOnTheirOutcome() throws ParseException
	{
		RepetitionRule onFailure = RepetitionRuleUtilities.parseRepetitionRule("R2 1 H 5 M");
		onFailure.computeNextRepeatTime(Boolean.TRUE);
		assertEquals(0L, onFailure.getNextRepeatTime());
		onFailure.computeNextRepeatTime(Boolean.FALSE);
		assertTrue(onFailure.getNextRepeatTime() > 0);

		RepetitionRule onSuccess = RepetitionRuleUtilities.parseRepetitionRule("R3 1 H 5 M");
		onSuccess.computeNextRepeatTime(Boolean.FALSE);
		assertEquals(0L, onSuccess.getNextRepeatTime());
		onSuccess.computeNextRepeatTime(Boolean.TRUE);
		assertTrue(onSuccess.getNextRepeatTime() > 0);
	}

	@Test
	void conditionalRuleRepeatsWhileTheVariableMeetsTheCondition() throws ParseException
	{
		RepetitionRule rule = RepetitionRuleUtilities.parseRepetitionRule("R4 1 H 5 M count gt 3");
		assertTrue(rule instanceof ConditionalRepetitionRule);
		assertEquals("R4 1 H 5 M count gt 3", rule.getDefinition());
		rule.computeNextRepeatTime("10");
		assertTrue(rule.getNextRepeatTime() > 0);
		rule.computeNextRepeatTime("2");
		assertEquals(0L, rule.getNextRepeatTime());
	}

	@Test
	void conditionalRuleComparesAQuotedValueWithoutItsQuotes() throws ParseException
	{
		RepetitionRule rule = RepetitionRuleUtilities.parseRepetitionRule("R4 1 H 5 M status eq 'busy'");
		rule.computeNextRepeatTime("busy");
		assertTrue(rule.getNextRepeatTime() > 0);
		rule.computeNextRepeatTime("done");
		assertEquals(0L, rule.getNextRepeatTime());
	}

	@Test
	void neverAndBadDefinitions()
	{
		assertThrows(ParseException.class, () -> RepetitionRuleUtilities.parseRepetitionRule("R9 1 H 5 M"));
		assertThrows(ParseException.class, () -> RepetitionRuleUtilities.parseRepetitionRule("R1 1 X 5 M"));
		assertDoesNotRepeat("R0");
		assertDoesNotRepeat(null);
	}

	private static void assertDoesNotRepeat(String definition)
	{
		try
		{
			assertNull(RepetitionRuleUtilities.parseRepetitionRule(definition));
		}
		catch (ParseException e)
		{
			throw new AssertionError(e);
		}
	}
}
