package com.evtenia.commons.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts any host name, for connections whose certificate is checked in another way or where
 * the user chose not to check it.
 */
public final class TrustAllHostnameVerifier implements HostnameVerifier {

	/**
	 * The verifier holds no state, so one shared instance serves all connections.
	 */
	private static final TrustAllHostnameVerifier INSTANCE = new TrustAllHostnameVerifier();

	private TrustAllHostnameVerifier() {
	}

	public static TrustAllHostnameVerifier getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
