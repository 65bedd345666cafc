/*
 * Forwards the project API's PGP queries to PGPUtilities and the per-category algorithm tables.
 * The symmetric and hash lookups also pass SystemInfo.isFipsMode(), so their answers depend on
 * whether the system runs in FIPS mode. Key parsing, key entries, expiry, asymmetric and
 * compression lookups ignore that flag.
 */
package com.evtenia.ga.projects.impl;

import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPCompressionAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.projects.context.ProjectAPIPGPUtilities;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Keeps no state, so each method is a direct forwarding call.
 */
class GoAnywhereProjectPGPUtilities implements ProjectAPIPGPUtilities 
{
	@Override
	public long parseKeyID(String keyID) 
	{
		return PGPUtilities.parseKeyID(keyID);
	}

	public OpenPGPKeyEntry toKeyEntry(PGPSecretKeyRing ring) 
	{
		return PGPUtilities.toKeyEntry(ring);
	}

	public OpenPGPKeyEntry toKeyEntry(PGPPublicKeyRing ring) 
	{
		return PGPUtilities.toKeyEntry(ring);
	}

	public String toHexKeyID(long keyID) 
	{
		return PGPUtilities.toHexKeyID(keyID);
	}
	
	public String getAsymmetricAlgorithmName(int algorithm)
	{
		return PGPAsymmetricAlgorithms.getAlgorithmName(algorithm);
	}
	
	public boolean isKeyExpired(PGPPublicKey key)
	{
		return PGPUtilities.isKeyExpired(key);
	}

	public int getSymmetricAlgorithm(PGPPublicKey publicKey)
	{
		// FIPS mode is read from SystemInfo on every call, so results follow the current system
		// setting rather than one captured earlier.
		return PGPUtilities.getSymmetricAlgorithm(SystemInfo.isFipsMode(),publicKey);
	}
	
	public String getSymmetricAlgorithmName(int algorithm)
	{
		return PGPSymmetricAlgorithms.getAlgorithmName(SystemInfo.isFipsMode(), algorithm);
	}	
	
	public int getHashAlgorithm(PGPPublicKey publicKey)
	{
		return PGPUtilities.getHashAlgorithm(SystemInfo.isFipsMode(), publicKey);
	}

	public String getHashAlgorithmName(int algorithm)
	{
		return PGPHashAlgorithms.getAlgorithmName(SystemInfo.isFipsMode(), algorithm);
	}	
	
	public int getCompressionAlgorithm(PGPPublicKey publicKey)
	{
		return PGPUtilities.getCompressionAlgorithm(publicKey);
	}

	public String getCompressionAlgorithmName(int algorithm)
	{
		return PGPCompressionAlgorithms.getAlgorithmName(algorithm);
	}

	public int getEncryptionAlgorithmCode(String algorithm, boolean forceFIPS) 
	{
		// forceFIPS is passed alongside the system FIPS flag; PGPSymmetricAlgorithms decides how
		// the two combine.
		return PGPSymmetricAlgorithms.getAlgorithmKeyTag(SystemInfo.isFipsMode(), algorithm,forceFIPS );
	}

	public int getHashAlgorithmCode(String algorithm) {
		// This overload omits forceFIPS and relies only on the system FIPS flag.
		return PGPHashAlgorithms.getAlgorithmKeyTag(SystemInfo.isFipsMode(),algorithm );
	}

	public int getHashAlgorithmCode(String algorithm, boolean forceFIPS) {
		return PGPHashAlgorithms.getAlgorithmKeyTag(SystemInfo.isFipsMode(),algorithm,forceFIPS);
	}

	public int getEncryptionAlgorithmCode(String algorithm) {
		return PGPSymmetricAlgorithms.getAlgorithmKeyTag(SystemInfo.isFipsMode(),algorithm);
	}

	public int getCompressionAlgorithmCode(String algorithm) {
		// Compression codes, like compression names, are looked up without the FIPS flag.
		return PGPCompressionAlgorithms.getAlgorithmKeyTag(algorithm);
	}
}
