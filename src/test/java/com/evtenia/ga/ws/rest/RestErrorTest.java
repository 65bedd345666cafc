package com.evtenia.ga.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Error bodies are written by AbstractHandler.writeErrorResponse with Gson and
 * lower-case-with-underscores names; the unused one of message/messages is left out.
 */
class RestErrorTest {

	private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	@Test
	void oneMessage() {
		assertEquals("{\"status\":\"NOT_FOUND\",\"message\":\"no such file\"}",
				gson.toJson(new RestError(RestErrorStatus.NOT_FOUND, "no such file")));
	}

	@Test
	void severalMessages() {
		assertEquals("{\"status\":\"PARSE_ERROR\",\"messages\":[\"a\",\"b\"]}",
				gson.toJson(new RestError(RestErrorStatus.PARSE_ERROR, Arrays.asList("a", "b"))));
	}
}
