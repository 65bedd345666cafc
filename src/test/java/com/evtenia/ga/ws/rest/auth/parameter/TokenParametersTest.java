package com.evtenia.ga.ws.rest.auth.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.jupiter.api.Test;

/**
 * TokenHandler and VerifyHandler read their bodies with lower-case-with-underscores names.
 */
class TokenParametersTest {

	private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	@Test
	void refreshTokenGrant() {
		TokenParameters p = gson.fromJson("{\"grant_type\":\"refresh_token\",\"refresh_token\":\"r1\",\"device_id\":\"d1\"}",
				TokenParameters.class);
		assertEquals("refresh_token", p.getGrantType());
		assertEquals("r1", p.getRefreshToken());
		assertEquals("d1", p.getDeviceId());
		assertNull(p.getAuthCode());
	}

	@Test
	void authorizationCodeGrant() {
		TokenParameters p = gson.fromJson("{\"grant_type\":\"authorization_code\",\"auth_code\":\"c\",\"code_verifier\":\"v\","
				+ "\"user_name\":\"u\",\"client_type\":\"drive\",\"service_ticket\":\"t\"}", TokenParameters.class);
		assertEquals("c", p.getAuthCode());
		assertEquals("v", p.getCodeVerifier());
		assertEquals("u", p.getUserName());
		assertEquals("drive", p.getClientType());
		assertEquals("t", p.getServiceTicket());
	}

	@Test
	void verifyParameters() {
		VerifyParameters p = gson.fromJson("{\"redirect_uri\":\"https://h/cb\",\"code_challenge\":\"x\",\"device_id\":\"d\"}",
				VerifyParameters.class);
		assertEquals("https://h/cb", p.getRedirectUri());
		assertEquals("x", p.getCodeChallenge());
		assertEquals("d", p.getDeviceId());
	}
}
