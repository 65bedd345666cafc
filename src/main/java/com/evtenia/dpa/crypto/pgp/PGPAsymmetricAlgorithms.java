package com.evtenia.dpa.crypto.pgp;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;

/**
 * The OpenPGP public key algorithms keys can be made with: the code stored with a key (key vault
 * "algorithm" column, key creation requests), the OpenPGP tag and the display name.
 */
public enum PGPAsymmetricAlgorithms
{
	/**
	 * The flags are signing, encryption and FIPS approved. RSA is both, so it can serve as master
	 * key and as sub key.
	 */
	RSA_GENERAL("RSA", PublicKeyAlgorithmTags.RSA_GENERAL, "RSA", true, true, true),
	DSA("DSA", PublicKeyAlgorithmTags.DSA, "DSA", true, false, true),
	/**
	 * The constant stores the encrypt-only tag. The general ElGamal tag maps here through
	 * parseByKeyTag.
	 */
	ELGAMAL("ELGAMAL", PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, "ElGamal", false, true, false),
	ECDSA("ECDSA", PublicKeyAlgorithmTags.ECDSA, "ECDSA", true, false, true),
	ECDH("ECDH", PublicKeyAlgorithmTags.ECDH, "ECDH", false, true, true);

	private final String code;
	private final int keyTag;
	private final String algorithmName;
	private final boolean signing;
	private final boolean encryption;
	private final boolean fipsApproved;

	private PGPAsymmetricAlgorithms(String code, int keyTag, String algorithmName, boolean signing, boolean encryption,
		boolean fipsApproved)
	{
		this.code = code;
		this.keyTag = keyTag;
		this.algorithmName = algorithmName;
		this.signing = signing;
		this.encryption = encryption;
		this.fipsApproved = fipsApproved;
	}

	public String getCode()
	{
		return code;
	}

	public int getKeyTag()
	{
		return keyTag;
	}

	public String getAlgorithmName()
	{
		return algorithmName;
	}

	/**
	 * @return the algorithm of the code, null for a null or unknown code
	 */
	public static PGPAsymmetricAlgorithms parseByCode(String code)
	{
		if (code == null)
			return null;
		for (PGPAsymmetricAlgorithms a : values())
			if (a.code.equalsIgnoreCase(code.trim()))
				return a;
		return null;
	}

	/**
	 * @param name the display name, the code or the constant name (forms keep the code in their
	 *        "algorithm name" field)
	 * @return the algorithm, null when nothing matches
	 */
	public static PGPAsymmetricAlgorithms parseByName(String name)
	{
		if (name == null)
			return null;
		String n = name.trim();
		for (PGPAsymmetricAlgorithms a : values())
			if (a.algorithmName.equalsIgnoreCase(n) || a.code.equalsIgnoreCase(n) || a.name().equalsIgnoreCase(n))
				return a;
		return null;
	}

	/**
	 * @return the algorithm of an OpenPGP tag, null when it is not one of these
	 */
	public static PGPAsymmetricAlgorithms parseByKeyTag(int tag)
	{
		switch (tag)
		{
			// These tags map onto a constant with a different tag, so getKeyTag() of the result
			// need not equal the tag passed in.
			case PublicKeyAlgorithmTags.RSA_ENCRYPT:
			case PublicKeyAlgorithmTags.RSA_SIGN:
				return RSA_GENERAL;
			case PublicKeyAlgorithmTags.ELGAMAL_GENERAL:
				return ELGAMAL;
			default:
				for (PGPAsymmetricAlgorithms a : values())
					if (a.keyTag == tag)
						return a;
				return null;
		}
	}

	/**
	 * @return the display name of an OpenPGP public key algorithm tag (RSA encrypt/sign-only count
	 *         as RSA); the names of other tags: EdDSA, or the tag number
	 */
	public static String getAlgorithmName(int tag)
	{
		PGPAsymmetricAlgorithms a = parseByKeyTag(tag);
		if (a != null)
			return a.algorithmName;
		// EdDSA is only named. There is no constant for it, so no key can be made with it.
		if (tag == PublicKeyAlgorithmTags.EDDSA)
			return "EdDSA";
		return String.valueOf(tag);
	}

	/**
	 * @return the algorithms a master (signing) key can be made with
	 */
	public static List<PGPAsymmetricAlgorithms> getSigningAlgorithms()
	{
		List<PGPAsymmetricAlgorithms> list = new ArrayList<>();
		for (PGPAsymmetricAlgorithms a : values())
			if (a.signing)
				list.add(a);
		return list;
	}

	/**
	 * @return the algorithms an encryption sub key can be made with in the given mode
	 */
	public static List<PGPAsymmetricAlgorithms> getEncryptionAlgorithms(boolean fipsMode)
	{
		List<PGPAsymmetricAlgorithms> list = new ArrayList<>();
		for (PGPAsymmetricAlgorithms a : values())
			if (a.encryption && (!fipsMode || a.fipsApproved))
				list.add(a);
		return list;
	}
}
