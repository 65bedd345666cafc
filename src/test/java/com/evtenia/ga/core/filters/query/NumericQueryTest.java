package com.evtenia.ga.core.filters.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class NumericQueryTest {

	@Test
	void readsOnlyNumbersOfItsType() {
		NumericQuery q = new NumericQuery("record_length", NumericQuery.NumericType.INT);
		// The input is trimmed before parsing.
		assertEquals(Integer.valueOf(512), q.parse(" 512 "));
		assertNull(q.parse("5.5"));
		assertNull(q.parse("abc"));
		// The value is bound as a parameter, not written into the query.
		assertEquals("record_length = ?", q.getQuery(null, "512"));
		// A value that is not of the type gives a condition matching no rows.
		assertEquals("1 = 0", q.getQuery(null, "abc"));
	}
}
