package com.evtenia.dpa.crypto.pgp;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;

/**
 * The OpenPGP symmetric (session key) algorithms offered for encryption and as key preferences,
 * with their OpenPGP tags and the names used in settings and project attributes. In FIPS mode
 * only the approved ones (AES, triple DES) are supported.
 *
 * Sets of algorithms are stored as a bit mask, bit (1 &lt;&lt; tag) for each algorithm.
 */
public enum PGPSymmetricAlgorithms
{
	/**
	 * Only 3DES and AES are FIPS approved. The tags run from 1 to 10, so 1 << tag fits the int
	 * masks.
	 */
	IDEA(SymmetricKeyAlgorithmTags.IDEA, "IDEA", false),
	/**
	 * The display name "3DES" differs from the constant name. findByName accepts both, plus
	 * "TRIPLEDES" and "DESEDE".
	 */
	TRIPLE_DES(SymmetricKeyAlgorithmTags.TRIPLE_DES, "3DES", true),
	CAST5(SymmetricKeyAlgorithmTags.CAST5, "CAST5", false),
	BLOWFISH(SymmetricKeyAlgorithmTags.BLOWFISH, "BLOWFISH", false),
	AES_128(SymmetricKeyAlgorithmTags.AES_128, "AES128", true),
	AES_192(SymmetricKeyAlgorithmTags.AES_192, "AES192", true),
	AES_256(SymmetricKeyAlgorithmTags.AES_256, "AES256", true),
	TWOFISH(SymmetricKeyAlgorithmTags.TWOFISH, "TWOFISH", false);

	private final int keyTag;
	private final String algorithmName;
	private final boolean fipsApproved;

	private PGPSymmetricAlgorithms(int keyTag, String algorithmName, boolean fipsApproved)
	{
		this.keyTag = keyTag;
		this.algorithmName = algorithmName;
		this.fipsApproved = fipsApproved;
	}

	public String getAlgorithmName()
	{
		return algorithmName;
	}

	private boolean isSupported(boolean fipsMode)
	{
		return !fipsMode || fipsApproved;
	}

	static PGPSymmetricAlgorithms findByTag(int tag)
	{
		for (PGPSymmetricAlgorithms a : values())
			if (a.keyTag == tag)
				return a;
		return null;
	}

	static PGPSymmetricAlgorithms findByName(String name)
	{
		if (name == null)
			return null;
		String n = PGPHashAlgorithms.normalize(name);
		// The aliases are checked after normalizing, so "DESede" and "Triple-DES" both give
		// TRIPLE_DES.
		if (n.equals("TRIPLEDES") || n.equals("DESEDE"))
			return TRIPLE_DES;
		for (PGPSymmetricAlgorithms a : values())
			if (a.algorithmName.equals(n) || PGPHashAlgorithms.normalize(a.name()).equals(n))
				return a;
		return null;
	}

	/**
	 * @return the names of the algorithms supported in the given mode
	 */
	public static List<String> getAlgorithmNames(boolean fipsMode)
	{
		List<String> names = new ArrayList<>();
		for (PGPSymmetricAlgorithms a : values())
			if (a.isSupported(fipsMode))
				names.add(a.algorithmName);
		return names;
	}

	/**
	 * @return the OpenPGP tag of the named algorithm, -1 when the name is unknown or the algorithm
	 *         is not supported in the given mode
	 */
	public static int getAlgorithmKeyTag(boolean fipsMode, String name)
	{
		return getAlgorithmKeyTag(fipsMode, name, false);
	}

	/**
	 * @param includeUnsupported true to return the tag of a known algorithm even when the mode does
	 *        not support it (callers then check it with isAlgorithmSupported)
	 * @return the OpenPGP tag of the named algorithm, or -1
	 */
	public static int getAlgorithmKeyTag(boolean fipsMode, String name, boolean includeUnsupported)
	{
		PGPSymmetricAlgorithms a = findByName(name);
		// Same rule as for hashes: unknown, or not allowed without includeUnsupported, gives -1.
		if (a == null || (!includeUnsupported && !a.isSupported(fipsMode)))
			return -1;
		return a.keyTag;
	}

	/**
	 * @return the name of the algorithm, null when the tag is unknown or not supported in the mode
	 */
	public static String getAlgorithmName(boolean fipsMode, int tag)
	{
		return getAlgorithmName(fipsMode, tag, false);
	}

	/**
	 * @param includeUnsupported true to name an algorithm the mode does not support too; a tag that
	 *        is not known at all is then returned as its number
	 */
	public static String getAlgorithmName(boolean fipsMode, int tag, boolean includeUnsupported)
	{
		PGPSymmetricAlgorithms a = findByTag(tag);
		if (a == null)
			return includeUnsupported ? String.valueOf(tag) : null;
		if (!includeUnsupported && !a.isSupported(fipsMode))
			return null;
		return a.algorithmName;
	}

	public static boolean isAlgorithmSupported(boolean fipsMode, int tag)
	{
		PGPSymmetricAlgorithms a = findByTag(tag);
		return a != null && a.isSupported(fipsMode);
	}

	/**
	 * @param mask bit (1 &lt;&lt; tag) set for each algorithm
	 * @return the names of the known algorithms in the mask, in the order of this enum
	 */
	public static List<String> decodeToNames(int mask)
	{
		List<String> names = new ArrayList<>();
		for (PGPSymmetricAlgorithms a : values())
			if ((mask & (1 << a.keyTag)) != 0)
				names.add(a.algorithmName);
		return names;
	}

	/**
	 * @return the bit mask of the given tags (unknown tags are left out)
	 */
	public static int encode(int[] tags)
	{
		int mask = 0;
		if (tags != null)
			for (int t : tags)
				if (findByTag(t) != null)
					mask |= 1 << t;
		return mask;
	}
}
