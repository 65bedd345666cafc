package com.evtenia.commons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WildcardFilterTest {

	@Test
	void matchesTheWholeNameWithStarAndQuestionMark() {
		WildcardFilter filter = new WildcardFilter("report_??.*", true);
		assertTrue(filter.accept("report_01.csv"));
		// Each ? takes exactly one character, and the pattern must cover the whole name, not just
		// a part of it.
		assertFalse(filter.accept("report_1.csv"));
		assertFalse(filter.accept("old_report_01.csv"));
		assertFalse(filter.accept("Report_01.csv"));
		assertTrue(new WildcardFilter("report_??.*", false).accept("REPORT_01.CSV"));
		// Regular expression characters such as + and parentheses are matched as written.
		assertTrue(new WildcardFilter("a+b(1).txt").accept("a+b(1).txt"));
	}
}
