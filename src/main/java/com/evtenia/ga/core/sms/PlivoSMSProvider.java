package com.evtenia.ga.core.sms;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Plivo REST API: POST {url}{auth id}/Message/ with a JSON body (src, dst, text) and basic
 * authentication by auth id and auth token. 202 Accepted means the message was queued.
 */
class PlivoSMSProvider extends HttpSMSProvider {

	static final String DEFAULT_URL = "https://api.plivo.com/v1/Account/";

	private final String url;
	private final String authId;
	private final String authToken;
	private final String fromNumber;

	PlivoSMSProvider(String url, String authId, String authToken, String fromNumber) {
		this.url = url;
		this.authId = authId;
		this.authToken = authToken;
		this.fromNumber = fromNumber;
	}

	@Override
	public SMSProviders getType() {
		return SMSProviders.PLIVO;
	}

	@Override
	public String getName() {
		return "Plivo";
	}

	@Override
	public String sendMessage(String phoneNumber, String message) throws IOException {
		JsonObject json = new JsonObject();
		// Plivo takes both numbers without the leading "+".
		json.addProperty("src", digitsOnly(fromNumber));
		json.addProperty("dst", digitsOnly(phoneNumber));
		json.addProperty("text", message);
		// A base URL without a trailing slash still works: ".../Account" plus "MA1" gives
		// ".../Account/MA1/Message/".
		HttpPost post = new HttpPost(withSlash(url) + authId + "/Message/");
		post.setHeader("Authorization", basicAuth(authId, authToken));
		post.setEntity(new StringEntity(json.toString(), ContentType.create("application/json", StandardCharsets.UTF_8)));
		Answer answer = send(post);
		// Any 2xx is accepted, not only 202.
		if (!answer.isSuccess()) {
			throw refused(answer);
		}
		try {
			// message_uuid is an array; only its first id is returned.
			JsonElement ids = JsonParser.parseString(answer.body).getAsJsonObject().get("message_uuid");
			if (ids != null && ids.isJsonArray() && ((JsonArray) ids).size() > 0) {
				return ((JsonArray) ids).get(0).getAsString();
			}
		} catch (RuntimeException e) {
			// an answer without an id still means success
		}
		return null;
	}
}
