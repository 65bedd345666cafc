package com.evtenia.projects.context;

import com.evtenia.dpa.crypto.pgp.KeyPair;

/**
 * An OpenPGP key pair with the password of its secret key (null for a public key).
 */
public class PGPKeyPairContext {
	private final KeyPair keyPair;
	private final String password;

	/**
	 * Both values are kept as given; a null password stands for a public key.
	 */
	public PGPKeyPairContext(KeyPair keyPair, String password) {
		this.keyPair = keyPair;
		this.password = password;
	}

	public KeyPair getKeyPair() {
		return keyPair;
	}

	public String getPassword() {
		return password;
	}
}
