package com.evtenia.ga.core.filters.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PathQueryTest {

	@Test
	void patternMatchesAnywhereOrByWildcards() {
		// Without wildcards the text is trimmed, lowercased and matched anywhere.
		assertEquals("%in/box%", PathQuery.toPattern(" In/Box "));
		assertEquals("/data/%.csv", PathQuery.toPattern("/data/*.csv"));
		assertEquals("a_b", PathQuery.toPattern("a?b"));
		// "!" escapes the LIKE wildcards % and _ that the input itself contains.
		assertEquals("%100!%!_x%", PathQuery.toPattern("100%_x"));
	}
}
