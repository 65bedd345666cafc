/*
 * Carries a public key ring collection, a secret key ring collection and a Long-keyed password map
 * together as one result, the type PGPKeyAPI.getPGPKeyRing returns. The constructor stores the
 * three references as given, and the getters hand back those same objects with no copying or null
 * checks.
 */
package com.evtenia.ga.core.kms.key.pgp;

import java.util.Map;

import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;

public class PGPKeyRingResponse
{
	private PGPPublicKeyRingCollection publicKeyRingCollection=null;
	private PGPSecretKeyRingCollection secretKeyRingcollection=null;
	private Map<Long,String> secretKeyRingPasswords=null;
	
	/**
	 * Any argument may be null; it is stored and later returned as is.
	 */
	public PGPKeyRingResponse(PGPPublicKeyRingCollection pkrc,PGPSecretKeyRingCollection skrc,Map<Long,String> passwords)
	{
		this.publicKeyRingCollection=pkrc;
		this.secretKeyRingcollection=skrc;
		this.secretKeyRingPasswords=passwords;
	}

	/**
	 * @return the publicKeyRingCollection
	 */
	public PGPPublicKeyRingCollection getPublicKeyRingCollection() {
		return publicKeyRingCollection;
	}

	/**
	 * @return the secretKeyRingcollection
	 */
	public PGPSecretKeyRingCollection getSecretKeyRingcollection() {
		return secretKeyRingcollection;
	}

	/**
	 * @return the secretKeyRingPasswords
	 */
	public Map<Long,String> getSecretKeyRingPasswords() {
		return secretKeyRingPasswords;
	}
}
