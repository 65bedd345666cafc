package com.evtenia.projects.context;

import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;

/**
 * The OpenPGP public key rings of a key file or key vault.
 */
public class PGPPublicKeyRingContext {
	private final PGPPublicKeyRingCollection publicKeys;

	/**
	 * Keeps the collection as given, null included.
	 */
	public PGPPublicKeyRingContext(PGPPublicKeyRingCollection publicKeys) {
		this.publicKeys = publicKeys;
	}

	public PGPPublicKeyRingCollection getPublicKeys() {
		return publicKeys;
	}
}
