/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * Keys of a registration key bundle: this stand-in has none.
 */
package com.helpsystems.hs1.utils;

import com.helpsystems.hs1.CertificateBundle;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyUtils {

	private static final String NOT_AVAILABLE = "The identity platform client is not available in this build.";

	private KeyUtils() {
	}

	public static PrivateKey getPrivateKey(CertificateBundle bundle) throws GeneralSecurityException {
		throw new GeneralSecurityException(NOT_AVAILABLE);
	}

	public static X509Certificate getCertificate(CertificateBundle bundle) throws GeneralSecurityException {
		throw new GeneralSecurityException(NOT_AVAILABLE);
	}

	public static X509Certificate getTrustedCertificate(CertificateBundle bundle) throws GeneralSecurityException {
		throw new GeneralSecurityException(NOT_AVAILABLE);
	}
}
