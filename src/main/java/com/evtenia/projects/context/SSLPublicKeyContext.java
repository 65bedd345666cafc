package com.evtenia.projects.context;

import java.security.cert.X509Certificate;

/**
 * A certificate under the name it is kept by.
 */
public class SSLPublicKeyContext {
	private final String name;
	private final X509Certificate certificate;

	/**
	 * Neither value is checked; either may be null.
	 */
	public SSLPublicKeyContext(String name, X509Certificate certificate) {
		this.name = name;
		this.certificate = certificate;
	}

	public String getName() {
		return name;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}
}
