package com.evtenia.dpa.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class TriggerUtilitiesTest
{
	/**
	 * Local time with a 1-based month. clear() also zeroes the milliseconds, so the times compare
	 * exactly with the trigger's.
	 */
	private static long at(int year, int month, int day, int hour, int minute)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	private static long next(String definition, long last) throws ParseException
	{
		return TriggerUtilities.parseTriggerDefinition(definition).getNextFireTime(last);
	}

	@Test
	void dailyDefinitionReadsBackAndFiresNextMidnight() throws ParseException
	{
		Trigger trigger = TriggerUtilities.parseTriggerDefinition("DLY 20100121 0000 1");
		assertTrue(trigger instanceof FixedRateTrigger);
		assertEquals("DLY 20100121 0000 1", trigger.getDefinition());
		// The start lies years back, and the next fire is still the first midnight after the given
		// time.
		assertEquals(at(2024, 3, 6, 0, 0), trigger.getNextFireTime(at(2024, 3, 5, 10, 0)));
	}

	@Test
	void fixedRateStepsWholePeriodsFromTheStart() throws ParseException
	{
		// Every 4 hours from 01:30 gives 01:30, 05:30, 09:30 and 13:30, so after 10:00 the next is
		// 13:30.
		assertEquals(at(2024, 1, 1, 13, 30), next("HRY 20240101 0130 4", at(2024, 1, 1, 10, 0)));
		// a fire time is never repeated: from one exactly, the next period follows
		assertEquals(at(2024, 1, 1, 17, 30), next("HRY 20240101 0130 4", at(2024, 1, 1, 13, 30)));
		// before the start, the start itself
		assertEquals(at(2024, 1, 1, 1, 30), next("HRY 20240101 0130 4", at(2023, 6, 1, 0, 0)));
	}

	@Test
	void endDateIsTheLastDayThatFires() throws ParseException
	{
		assertEquals(at(2024, 1, 2, 8, 0), next("DLY 20240101 0800 1 20240102", at(2024, 1, 1, 9, 0)));
		// -1 means no further fire. After the 08:00 fire on the end date, nothing follows.
		assertEquals(-1L, next("DLY 20240101 0800 1 20240102", at(2024, 1, 2, 8, 0)));
	}

	@Test
	void weeklySkipsTheWeeksBetweenFrequencies() throws ParseException
	{
		// 1 January 2024 is a Monday; every second week on Tuesday and Thursday
		String definition = "WKY 20240101 0800 2 3,5";
		// Days 3 and 5 follow Calendar numbering, where Sunday is 1.
		assertEquals(at(2024, 1, 2, 8, 0), next(definition, at(2024, 1, 1, 12, 0)));
		assertEquals(at(2024, 1, 4, 8, 0), next(definition, at(2024, 1, 2, 8, 0)));
		// From Thursday the 4th, the week of 8 January is skipped, so the next fire is Tuesday the
		// 16th.
		assertEquals(at(2024, 1, 16, 8, 0), next(definition, at(2024, 1, 4, 9, 0)));
	}

	@Test
	void monthlyFindsLastDayAndWeekdayOfWeek() throws ParseException
	{
		// day 32 is the last day of the month; months are 0-based (1 is February)
		assertEquals(at(2024, 2, 29, 23, 0), next("MON 20240101 2300 D 32 1 2 1", at(2024, 1, 15, 0, 0)));
		// the second Tuesday of each month
		assertEquals(at(2024, 2, 13, 9, 0),
			next("MON 20240101 0900 W 1 2 3 0,1,2,3,4,5,6,7,8,9,10,11", at(2024, 1, 10, 10, 0)));
		// week 5 is the last Friday
		assertEquals(at(2024, 1, 26, 9, 0),
			next("MON 20240101 0900 W 1 5 6 0,1,2,3,4,5,6,7,8,9,10,11", at(2024, 1, 1, 0, 0)));
		// a month without the day is skipped: 31st from April goes to May
		assertEquals(at(2024, 5, 31, 9, 0),
			next("MON 20240101 0900 D 31 1 2 0,1,2,3,4,5,6,7,8,9,10,11", at(2024, 4, 1, 0, 0)));
	}

	@Test
	void oneTimeAndStartupFireNoMore() throws ParseException
	{
		// A one-time trigger fires at its time only. From that time on, and for a startup trigger,
		// -1 comes back.
		assertEquals(at(2024, 3, 15, 14, 30), next("ONE 20240315 1430", at(2024, 3, 15, 14, 29)));
		assertEquals(-1L, next("ONE 20240315 1430", at(2024, 3, 15, 14, 30)));
		assertEquals(-1L, next("STR", at(2024, 3, 15, 14, 30)));
	}

	@Test
	void dailyWithIntervalMovesPastTheEndTimeToTheNextDay() throws ParseException
	{
		String definition = "DWI 0900 1700 30 M 2,3,4,5,6";
		// 30-minute steps between 09:00 and 17:00 on days 2 to 6, Monday to Friday in Calendar
		// numbering.
		assertEquals(at(2024, 1, 5, 16, 30), next(definition, at(2024, 1, 5, 16, 0)));
		// Friday 16:30 plus 30 minutes reaches the end time: Monday 09:00
		assertEquals(at(2024, 1, 8, 9, 0), next(definition, at(2024, 1, 5, 16, 30)));
	}

	@Test
	void badDefinitionsAreParseErrors()
	{
		assertThrows(ParseException.class, () -> TriggerUtilities.parseTriggerDefinition("XYZ 20240101 0000 1"));
		// A seven-digit date and an hour of 25 are both refused, as is a null definition.
		assertThrows(ParseException.class, () -> TriggerUtilities.parseTriggerDefinition("DLY 2024011 0000 1"));
		assertThrows(ParseException.class, () -> TriggerUtilities.parseTriggerDefinition("DLY 20240101 2500 1"));
		assertThrows(ParseException.class, () -> TriggerUtilities.parseTriggerDefinition(null));
	}
}
