package com.evtenia.ga.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ws.rest.files.parameter.ListParameters;
import com.google.gson.FieldNamingPolicy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * Request bodies read by the handlers through AbstractHandler.inflateJSON, and error bodies written
 * through AbstractHandler.writeErrorResponse (lower-case-with-underscores names; the unused one of
 * message/messages is left out).
 */
class AbstractHandlerTest {

	/**
	 * process is left empty, because the tests only call inflateJSON and writeErrorResponse.
	 */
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

	/**
	 * LOWER_CASE_WITH_UNDERSCORES maps a name such as reload_file_system to the field
	 * reloadFileSystem.
	 */
	private ListParameters parse(String body) throws IOException {
		return handler.inflateJSON(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)),
				ListParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
	}

	/**
	 * The body writeErrorResponse sends for the error.
	 */
	private String errorBody(RestError error) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The stream always reports ready and ignores any write listener, so every byte goes
		// straight into body.
		ServletOutputStream out = new ServletOutputStream() {
			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}

			@Override
			public void write(int b) {
				body.write(b);
			}
		};
		// Every method except getOutputStream returns null. A proxy that returns null for a
		// primitive return type throws NullPointerException, so writeErrorResponse must not call
		// such a method here.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpServletResponse.class},
				(proxy, method, args) -> "getOutputStream".equals(method.getName()) ? out : null);
		handler.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, error);
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void underscoreNamesAreReadAndLeftOutNumbersStayUnset() throws IOException {
		ListParameters p = parse("{\"path\":\"/inbox\",\"reload_file_system\":true,\"filter_type\":\"files\"}");
		assertEquals("/inbox", p.getPath());
		assertTrue(p.isReloadFileSystem());
		assertEquals("files", p.getFilterType());
		// When the body leaves out offset and limit, both stay at -1.
		assertEquals(-1, p.getOffset());
		assertEquals(-1, p.getLimit());
	}

	@Test
	void emptyBodyIsRefused() {
		// An empty body throws IOException rather than giving empty parameters.
		assertThrows(IOException.class, () -> parse(""));
	}

	@Test
	void oneMessage() {
		// The expected JSON is matched exactly, field order included. With a single message,
		// "messages" is left out.
		assertEquals("{\"status\":\"NOT_FOUND\",\"message\":\"no such file\"}",
				errorBody(new RestError(RestErrorStatus.NOT_FOUND, "no such file")));
	}

	@Test
	void severalMessages() {
		assertEquals("{\"status\":\"PARSE_ERROR\",\"messages\":[\"a\",\"b\"]}",
				errorBody(new RestError(RestErrorStatus.PARSE_ERROR, Arrays.asList("a", "b"))));
	}
}
