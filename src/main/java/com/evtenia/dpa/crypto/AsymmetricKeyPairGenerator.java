package com.evtenia.dpa.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

import com.evtenia.commons.crypto.AsymmetricKeyType;

/**
 * Generates RSA, DSA and EC key pairs for certificates and SSH keys with the installed JCA
 * providers. For ECDSA the size picks the NIST curve (256, 384, 521 bits).
 */
public final class AsymmetricKeyPairGenerator
{
	private AsymmetricKeyPairGenerator()
	{
	}

	public static KeyPair generate(AsymmetricKeyType type, int keySize)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		KeyPairGenerator kpg;
		switch (type)
		{
			case RSA:
				kpg = KeyPairGenerator.getInstance("RSA");
				kpg.initialize(keySize, new SecureRandom());
				break;
			case DSA:
				kpg = KeyPairGenerator.getInstance("DSA");
				kpg.initialize(keySize, new SecureRandom());
				break;
			case ECDSA:
				kpg = KeyPairGenerator.getInstance("EC");
				// Up to 256 gives secp256r1, 257 to 384 gives secp384r1, and anything larger gives
				// secp521r1. For example, 300 yields secp384r1, and 0 or a negative size yields
				// secp256r1 rather than an error.
				kpg.initialize(new ECGenParameterSpec(keySize <= 256 ? "secp256r1" : keySize <= 384 ? "secp384r1" : "secp521r1"),
					new SecureRandom());
				break;
			default:
				// Types without a branch are reported as an unknown algorithm. A null type fails
				// earlier with NullPointerException from the switch.
				throw new NoSuchAlgorithmException(String.valueOf(type));
		}
		return kpg.generateKeyPair();
	}
}
