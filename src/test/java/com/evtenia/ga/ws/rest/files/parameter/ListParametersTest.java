package com.evtenia.ga.ws.rest.files.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.jupiter.api.Test;

/**
 * The files handlers read their request bodies with Gson and lower-case-with-underscores names.
 */
class ListParametersTest {

	private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	@Test
	void offsetAndLimitStayMinusOneWhenLeftOut() {
		ListParameters p = gson.fromJson("{\"path\":\"/inbox\"}", ListParameters.class);
		assertEquals("/inbox", p.getPath());
		assertEquals(-1, p.getOffset());
		assertEquals(-1, p.getLimit());
		assertFalse(p.isReloadFileSystem());
		assertNull(p.getSort());
	}

	@Test
	void underscoreNamesAreRead() {
		ListParameters p = gson.fromJson("{\"path\":\"/a\",\"reload_file_system\":true,\"sort\":\"name\",\"direction\":\"desc\","
				+ "\"offset\":20,\"limit\":10,\"filter\":\"*.txt\",\"filter_type\":\"files\"}", ListParameters.class);
		assertTrue(p.isReloadFileSystem());
		assertEquals("name", p.getSort());
		assertEquals("desc", p.getDirection());
		assertEquals(20, p.getOffset());
		assertEquals(10, p.getLimit());
		assertEquals("*.txt", p.getFilter());
		assertEquals("files", p.getFilterType());
	}

	@Test
	void deleteAndChecksumShareThePath() {
		DeleteParameters d = gson.fromJson("{\"path\":\"/x\",\"recursive\":true}", DeleteParameters.class);
		assertEquals("/x", d.getPath());
		assertTrue(d.isRecursive());
		ChecksumParameters c = gson.fromJson("{\"path\":\"/y\"}", ChecksumParameters.class);
		assertEquals("/y", c.getPath());
		assertNull(c.getAlgorithm());
	}
}
