package com.evtenia.ga.core.sms;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Twilio REST API: POST {url}{account sid}/Messages.json with the form fields From, To and Body
 * and basic authentication by account SID and auth token. 201 Created means the message was
 * queued.
 */
class TwilioSMSProvider extends HttpSMSProvider {

	static final String DEFAULT_URL = "https://api.twilio.com/2010-04-01/Accounts/";

	private final String url;
	private final String accountSid;
	private final String authToken;
	private final String fromNumber;

	TwilioSMSProvider(String url, String accountSid, String authToken, String fromNumber) {
		this.url = url;
		this.accountSid = accountSid;
		this.authToken = authToken;
		this.fromNumber = fromNumber;
	}

	@Override
	public SMSProviders getType() {
		return SMSProviders.TWILIO;
	}

	@Override
	public String getName() {
		return "Twilio";
	}

	@Override
	public String sendMessage(String phoneNumber, String message) throws IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("From", plus(fromNumber)));
		form.add(new BasicNameValuePair("To", plus(phoneNumber)));
		form.add(new BasicNameValuePair("Body", message));
		// With DEFAULT_URL this gives ".../2010-04-01/Accounts/{account sid}/Messages.json".
		HttpPost post = new HttpPost(withSlash(url) + accountSid + "/Messages.json");
		post.setHeader("Authorization", basicAuth(accountSid, authToken));
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		Answer answer = send(post);
		// The answer body is read for an id only after a success status; any other answer becomes
		// the exception from refused.
		if (!answer.isSuccess()) {
			throw refused(answer);
		}
		try {
			// Twilio's "sid" is returned as the message id.
			JsonElement sid = JsonParser.parseString(answer.body).getAsJsonObject().get("sid");
			return sid == null || sid.isJsonNull() ? null : sid.getAsString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Twilio wants E.164 numbers, "+" first; a sender name (letters) is passed as it is.
	 */
	private static String plus(String number) {
		if (number == null) {
			return null;
		}
		String n = number.trim();
		// Only all-digit numbers get the "+": "16145550100" gives "+16145550100". "+1614..." and
		// sender names pass unchanged, and so does "614-555-0100".
		return n.matches("[0-9]+") ? "+" + n : n;
	}
}
