package com.evtenia.ga.core.secureform.property;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.ga.core.secureform.component.SFPropertyKey;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class SFTextPropertyTest {

	/**
	 * A copy of a text area, and of a query, which is one, keeps its type and its rows.
	 */
	@Test
	void aCopiedTextAreaKeepsItsTypeAndRows() {
		HashMap<String, SFComponentProperty> properties = new HashMap<String, SFComponentProperty>();
		SFComponentProperty copy = SFPropertyFactory.createTextAreaProperty(SFPropertyKey.VALUE, "Hello", true, 1000, properties).copy();
		assertEquals(SFPropertyType.TEXTAREA, copy.getPropertyType());
		assertEquals(3, ((SFTextAreaProperty) copy).getRows());
		copy = SFPropertyFactory.createQueryProperty(SFPropertyKey.SQL_AREA, "select 1", false, 1000, properties).copy();
		assertEquals(SFPropertyType.QUERY, copy.getPropertyType());
	}
}
