package com.evtenia.ga.core.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DateFilterTest {

	/** A cleared filter saves no range, not the preset chosen before. */
	@Test
	void clearingForgetsThePreset() {
		DateFilter filter = new DateFilter("Date", "start_time", "startTime", Locale.US);
		filter.setSelectedDateRangeOption(-7);
		filter.clear();
		assertEquals(List.of(0L, 0L), filter.getFilterDefinitions());
	}
}
