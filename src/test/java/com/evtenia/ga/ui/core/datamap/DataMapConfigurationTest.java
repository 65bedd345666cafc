package com.evtenia.ga.ui.core.datamap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.ga.projects.map.MapperType;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class DataMapConfigurationTest
{
	/**
	 * The configuration made for the XML output map is of the writing kind it was asked for.
	 */
	@Test
	void writeXmlConfigurationIsOfTheWriteXmlType()
	{
		assertEquals(MapperType.WRITE_XML, DataMapConfiguration.getConfiguration(null, MapperType.WRITE_XML, Locale.ENGLISH).getType());
	}
}
