package com.evtenia.security.ssl.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Loads key stores of any type the JDK or Bouncy Castle supports (for example JKS, PKCS12,
 * BCFKS).
 */
public class GlobalKeyStoreUtilities {

	private GlobalKeyStoreUtilities() {
	}

	public static KeyStore loadKeyStore(String file, String password, String type)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore keyStore;
		try {
			// Falls back to Bouncy Castle when the JDK has no provider for the type. A type
			// neither knows still throws KeyStoreException.
			keyStore = KeyStore.getInstance(type);
		} catch (KeyStoreException e) {
			// Types such as BCFKS come from Bouncy Castle, which may not be registered.
			keyStore = KeyStore.getInstance(type, new BouncyCastleProvider());
		}
		// The file is closed even when load fails, for example on a wrong password.
		try (InputStream in = new FileInputStream(file)) {
			// A null password is passed to load as null.
			keyStore.load(in, password == null ? null : password.toCharArray());
		}
		return keyStore;
	}
}
