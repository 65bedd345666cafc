package com.evtenia.ga.core.system;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds the HTTP client that the server uses for its own outbound calls (marketplace, software
 * library, check for updates). It follows the JVM's proxy and trust store settings.
 */
public class SystemWorker {

	/** Milliseconds to wait for a connection and for data. */
	private static final int TIMEOUT = 60000;

	/**
	 * One 60 second limit covers opening a connection, leasing one from the pool and each wait for
	 * data. It applies to each wait, not to the whole call.
	 */
	public static HttpClient getSystemHttpClient() throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, CertificateException, IOException, CryptoException, DAOException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		// useSystemProperties makes the client read the standard JVM proxy and javax.net.ssl
		// settings. Without it those settings are ignored.
		return HttpClientBuilder.create().useSystemProperties().setDefaultRequestConfig(config).build();
	}
}
