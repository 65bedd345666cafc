package com.evtenia.projects.context;

import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * The OpenPGP helpers that project components use.
 */
public interface ProjectAPIPGPUtilities {

	/**
	 * parseKeyID and toHexKeyID convert a key id between text and long.
	 */
	long parseKeyID(String keyID);

	OpenPGPKeyEntry toKeyEntry(PGPSecretKeyRing ring);

	OpenPGPKeyEntry toKeyEntry(PGPPublicKeyRing ring);

	String toHexKeyID(long keyID);

	/**
	 * Algorithms are int codes; the *Name methods turn them into text, and the *Code methods turn
	 * text into codes.
	 */
	String getAsymmetricAlgorithmName(int algorithm);

	boolean isKeyExpired(PGPPublicKey key);

	int getSymmetricAlgorithm(PGPPublicKey publicKey);

	String getSymmetricAlgorithmName(int algorithm);

	int getHashAlgorithm(PGPPublicKey publicKey);

	String getHashAlgorithmName(int algorithm);

	int getCompressionAlgorithm(PGPPublicKey publicKey);

	String getCompressionAlgorithmName(int algorithm);

	int getEncryptionAlgorithmCode(String algorithm, boolean forceFIPS);

	int getHashAlgorithmCode(String algorithm);

	int getHashAlgorithmCode(String algorithm, boolean forceFIPS);

	int getEncryptionAlgorithmCode(String algorithm);

	int getCompressionAlgorithmCode(String algorithm);
}
