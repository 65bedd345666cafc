package com.evtenia.projects.context;

import java.util.Collections;
import java.util.Map;

import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;

/**
 * The OpenPGP public and secret key rings of key ring files or of a key vault, with the passwords
 * of the secret keys: one password for all (key ring files) or one per key id (key vault).
 */
public class PGPKeyRingContext {
	private final PGPPublicKeyRingCollection publicKeys;
	private final PGPSecretKeyRingCollection secretKeys;
	private final String keyRingName;
	private final String secretPassword;
	private final Map<Long, String> secretKeyPasswords;

	public PGPKeyRingContext(PGPPublicKeyRingCollection publicKeys, PGPSecretKeyRingCollection secretKeys, String secretPassword) {
		this.publicKeys = publicKeys;
		this.secretKeys = secretKeys;
		this.keyRingName = null;
		this.secretPassword = secretPassword;
		this.secretKeyPasswords = Collections.emptyMap();
	}

	public PGPKeyRingContext(PGPPublicKeyRingCollection publicKeys, PGPSecretKeyRingCollection secretKeys, String keyRingName,
			Map<Long, String> secretKeyPasswords) {
		this.publicKeys = publicKeys;
		this.secretKeys = secretKeys;
		this.keyRingName = keyRingName;
		this.secretPassword = null;
		this.secretKeyPasswords = secretKeyPasswords == null ? Collections.<Long, String>emptyMap() : secretKeyPasswords;
	}

	public PGPPublicKeyRingCollection getPublicKeys() {
		return publicKeys;
	}

	public PGPSecretKeyRingCollection getSecretKeys() {
		return secretKeys;
	}

	public String getKeyRingName() {
		return keyRingName;
	}

	public String getSecretPassword() {
		return secretPassword;
	}

	public Map<Long, String> getSecretKeyPasswords() {
		return secretKeyPasswords;
	}
}
