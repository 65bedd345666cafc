package com.evtenia.ga.projects.tasks.webservices;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;

/**
 * Builds the HTTP clients of the web service tasks and tools from their connection settings.
 */
public final class WebServiceTaskUtils
{
	private WebServiceTaskUtils()
	{
	}

	/**
	 * Returns a client with the timeouts, basic credentials and proxy of the settings; the JVM's
	 * trusted certificates apply to HTTPS.
	 *
	 * @param followRedirects whether redirects (also of POST requests) are followed; when false a
	 *            3xx response is returned to the caller.
	 */
	public static HttpClient buildHttpClient(WebServiceConnectionInfo info, boolean followRedirects)
	{
		RequestConfig.Builder config = RequestConfig.custom();
		config.setConnectTimeout(toMillis(info.getConnectionTimeout()));
		// The same limit also bounds the wait for a pooled connection.
		config.setConnectionRequestTimeout(toMillis(info.getConnectionTimeout()));
		config.setSocketTimeout(toMillis(info.getReadTimeout()));
		config.setRedirectsEnabled(followRedirects);

		HttpClientBuilder builder = HttpClients.custom().useSystemProperties();
		if (info.hasProxy())
		{
			// A missing or non-positive port falls back to 8080.
			HttpHost proxy = new HttpHost(info.getProxyHost().trim(), info.getProxyPort() > 0 ? info.getProxyPort() : 8080);
			config.setProxy(proxy);
		}
		if (info.hasCredentials())
		{
			CredentialsProvider credentials = new BasicCredentialsProvider();
			// AuthScope.ANY offers the credentials to any host and realm; a null password is sent
			// as an empty one.
			credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(info.getUser(), info.getPassword() == null ? "" : info.getPassword()));
			builder.setDefaultCredentialsProvider(credentials);
		}
		// LaxRedirectStrategy also follows redirects of POST requests; this choice must agree with
		// setRedirectsEnabled above.
		builder.setRedirectStrategy(followRedirects ? new LaxRedirectStrategy() : new NoRedirectStrategy());
		builder.setDefaultRequestConfig(config.build());
		return builder.build();
	}

	private static int toMillis(int seconds)
	{
		// Zero or less means no timeout. The long product avoids int overflow: 3,000,000 s gives
		// 3,000,000,000 ms, capped at Integer.MAX_VALUE.
		return seconds <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, seconds * 1000L);
	}
}
