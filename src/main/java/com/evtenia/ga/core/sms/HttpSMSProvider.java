package com.evtenia.ga.core.sms;

import com.evtenia.ga.core.system.SystemAPI;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Base of the built-in providers, which all send one HTTPS request per message through the
 * system HTTP client (so the system proxy and trust settings apply).
 */
abstract class HttpSMSProvider implements SMSProvider {

	/**
	 * Status code and body of a gateway answer.
	 */
	static final class Answer {
		final int status;
		final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}

		boolean isSuccess() {
			// Only 2xx is success; a 3xx that was not followed counts as a failure.
			return status >= 200 && status < 300;
		}
	}

	Answer send(HttpUriRequest request) throws IOException {
		HttpClient client;
		try {
			client = SystemAPI.getSystemHttpClient();
		} catch (IOException e) {
			// IOException passes through; anything else is wrapped, so callers see only
			// IOException.
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		HttpResponse response = client.execute(request);
		// No entity gives "". UTF-8 applies only when the answer names no charset.
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		return new Answer(response.getStatusLine().getStatusCode(), body);
	}

	static String basicAuth(String user, String password) {
		// A null part counts as empty: user "a" with a null password encodes "a:" as "Basic YTo=".
		String pair = (user == null ? "" : user) + ":" + (password == null ? "" : password);
		return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The gateway refused the message: the error names the provider, status and answer.
	 */
	IOException refused(Answer answer) {
		// The status is passed as text, so MessageFormat applies no number formatting to it.
		return new IOException(SMSMessages.system("error.providerRefused", "{0} refused the message (HTTP {1}): {2}",
				getName(), String.valueOf(answer.status), answer.body));
	}

	/**
	 * Drops a leading "+", for gateways that want the number as digits only.
	 */
	static String digitsOnly(String phoneNumber) {
		// Null stays null and only one leading "+" is removed: "+4412" gives "4412".
		return phoneNumber != null && phoneNumber.startsWith("+") ? phoneNumber.substring(1) : phoneNumber;
	}

	/**
	 * Makes sure the URL ends with a slash, so a path can be appended.
	 */
	static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
