package com.evtenia.ga.core.sms;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Clickatell HTTP API: one form post with user, password, api_id, to and text. The gateway
 * answers "ID: &lt;id&gt;" on success and "ERR: &lt;code&gt;, &lt;text&gt;" otherwise.
 */
class ClickatellSMSProvider extends HttpSMSProvider {

	static final String DEFAULT_URL = "https://api.clickatell.com/http/sendmsg";

	private final String url;
	private final String user;
	private final String password;
	private final String apiId;
	private final String fromNumber;
	private final boolean mobileOriginated;

	ClickatellSMSProvider(String url, String user, String password, String apiId, String fromNumber, boolean mobileOriginated) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.apiId = apiId;
		this.fromNumber = fromNumber;
		this.mobileOriginated = mobileOriginated;
	}

	@Override
	public SMSProviders getType() {
		return SMSProviders.CLICKATELL;
	}

	@Override
	public String getName() {
		return "Clickatell";
	}

	@Override
	public String sendMessage(String phoneNumber, String message) throws IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("user", user));
		form.add(new BasicNameValuePair("password", password));
		form.add(new BasicNameValuePair("api_id", apiId));
		// The gateway takes the number without the leading "+".
		form.add(new BasicNameValuePair("to", digitsOnly(phoneNumber)));
		form.add(new BasicNameValuePair("text", message));
		// Messages longer than one SMS are sent as concatenated parts.
		form.add(new BasicNameValuePair("concat", "3"));
		// Any character above 127 switches to unicode: "café" sends unicode=1.
		form.add(new BasicNameValuePair("unicode", isGsm(message) ? "0" : "1"));
		// A blank sender is left out; otherwise it is trimmed and its "+" dropped.
		if (fromNumber != null && !fromNumber.trim().isEmpty()) {
			form.add(new BasicNameValuePair("from", digitsOnly(fromNumber.trim())));
		}
		if (mobileOriginated) {
			form.add(new BasicNameValuePair("mo", "1"));
		}
		HttpPost post = new HttpPost(url);
		// The form is encoded as UTF-8, so non-ASCII text survives the post.
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		Answer answer = send(post);
		String body = answer.body == null ? "" : answer.body.trim();
		// A 2xx answer whose body is "ERR: ..." still counts as refused.
		if (!answer.isSuccess() || !body.startsWith("ID:")) {
			throw refused(answer);
		}
		// "ID: abc123" gives "abc123".
		return body.substring(3).trim();
	}

	/**
	 * True when the text is plain ASCII, which the gateway sends without unicode encoding.
	 */
	private static boolean isGsm(String text) {
		// Surrogate pairs are above 127 as well, so any non-ASCII character counts.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 127) {
				return false;
			}
		}
		return true;
	}
}
