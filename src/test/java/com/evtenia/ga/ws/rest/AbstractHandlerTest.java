package com.evtenia.ga.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ws.rest.files.parameter.ListParameters;
import com.google.gson.FieldNamingPolicy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * Request bodies read by the handlers through AbstractHandler.inflateJSON.
 */
class AbstractHandlerTest {

	private final AbstractHandler handler = new AbstractHandler() {
		@Override
		public void process(HTTPMethod httpMethod, HttpServletRequest request, HttpServletResponse response,
				Map<String, String> pathParams, Map<String, Object> bodyParams) {
		}

		@Override
		public boolean isGenericAuthentication() {
			return false;
		}
	};

	private ListParameters parse(String body) throws IOException {
		return handler.inflateJSON(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)),
				ListParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
	}

	@Test
	void underscoreNamesAreReadAndLeftOutNumbersStayUnset() throws IOException {
		ListParameters p = parse("{\"path\":\"/inbox\",\"reload_file_system\":true,\"filter_type\":\"files\"}");
		assertEquals("/inbox", p.getPath());
		assertTrue(p.isReloadFileSystem());
		assertEquals("files", p.getFilterType());
		assertEquals(-1, p.getOffset());
		assertEquals(-1, p.getLimit());
	}

	@Test
	void emptyBodyIsRefused() {
		assertThrows(IOException.class, () -> parse(""));
	}
}
