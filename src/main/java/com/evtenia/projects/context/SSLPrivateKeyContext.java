package com.evtenia.projects.context;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A private key with its certificate and certificate chain, under the name it is kept by.
 */
public class SSLPrivateKeyContext {
	private final String name;
	private final PrivateKey privateKey;
	private final X509Certificate certificate;
	private final X509Certificate[] certificateChain;

	public SSLPrivateKeyContext(String name, PrivateKey privateKey, X509Certificate certificate, X509Certificate[] certificateChain) {
		this.name = name;
		this.privateKey = privateKey;
		this.certificate = certificate;
		// The chain array is kept as given, not copied; getCertificateChain hands out this same
		// array.
		this.certificateChain = certificateChain;
	}

	public String getName() {
		return name;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public X509Certificate[] getCertificateChain() {
		return certificateChain;
	}
}
