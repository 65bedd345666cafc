package com.evtenia.dpa.crypto.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * One OpenPGP key as kept in a key ring: its public key ring and/or its secret key ring (either
 * may be null, e.g. a public key imported without its secret part).
 */
public class KeyPair
{
	private final PGPPublicKeyRing pkr;
	private final PGPSecretKeyRing skr;

	/**
	 * @param pkr the public key ring, or null
	 * @param skr the secret key ring, or null
	 */
	public KeyPair(PGPPublicKeyRing pkr, PGPSecretKeyRing skr)
	{
		this.pkr = pkr;
		this.skr = skr;
	}

	/**
	 * @return the public key ring, null when the pair has only the secret part
	 */
	public PGPPublicKeyRing getPkr()
	{
		return pkr;
	}

	/**
	 * @return the secret key ring, null when the pair has only the public part
	 */
	public PGPSecretKeyRing getSkr()
	{
		return skr;
	}

	/**
	 * @return the public master key, from the public ring or else from the secret ring
	 */
	public PGPPublicKey getMasterKey()
	{
		// When both rings are set, the public ring supplies the key.
		if (pkr != null)
			return pkr.getPublicKey();
		if (skr != null)
			return skr.getPublicKey();
		return null;
	}

	/**
	 * @return the key ID of the master key, 0 for an empty pair
	 */
	public long getKeyID()
	{
		PGPPublicKey key = getMasterKey();
		// An empty pair reports 0 rather than throwing.
		return key == null ? 0L : key.getKeyID();
	}
}
