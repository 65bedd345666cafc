package com.evtenia.dpa.crypto.pgp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.bcpg.HashAlgorithmTags;

/**
 * The OpenPGP hash (digest) algorithms offered for signatures and as key preferences, with their
 * OpenPGP tags and the names used in settings and project attributes. In FIPS mode only the SHA
 * family is supported.
 *
 * Sets of algorithms are stored as a bit mask, bit (1 &lt;&lt; tag) for each algorithm.
 */
public enum PGPHashAlgorithms
{
	/**
	 * MD5 and RIPEMD160 are not FIPS approved. All tags are at most 11, so 1 << tag fits the int
	 * masks.
	 */
	MD5(HashAlgorithmTags.MD5, "MD5", false),
	SHA1(HashAlgorithmTags.SHA1, "SHA1", true),
	RIPEMD160(HashAlgorithmTags.RIPEMD160, "RIPEMD160", false),
	SHA224(HashAlgorithmTags.SHA224, "SHA224", true),
	SHA256(HashAlgorithmTags.SHA256, "SHA256", true),
	SHA384(HashAlgorithmTags.SHA384, "SHA384", true),
	SHA512(HashAlgorithmTags.SHA512, "SHA512", true);

	private final int keyTag;
	private final String algorithmName;
	private final boolean fipsApproved;

	private PGPHashAlgorithms(int keyTag, String algorithmName, boolean fipsApproved)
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

	/**
	 * Upper case without separators, so "sha-256", "SHA_256" and "SHA256" compare equal.
	 */
	static String normalize(String name)
	{
		// Locale.ROOT keeps the upper-casing independent of the default locale. The symmetric and
		// compression lookups use this too.
		return name.trim().toUpperCase(Locale.ROOT).replace("-", "").replace("_", "").replace(" ", "");
	}

	static PGPHashAlgorithms findByTag(int tag)
	{
		for (PGPHashAlgorithms a : values())
			if (a.keyTag == tag)
				return a;
		return null;
	}

	static PGPHashAlgorithms findByName(String name)
	{
		if (name == null)
			return null;
		String n = normalize(name);
		for (PGPHashAlgorithms a : values())
			if (a.algorithmName.equals(n))
				return a;
		return null;
	}

	/**
	 * @return the names of the algorithms supported in the given mode
	 */
	public static List<String> getAlgorithmNames(boolean fipsMode)
	{
		List<String> names = new ArrayList<>();
		for (PGPHashAlgorithms a : values())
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
	 */
	public static int getAlgorithmKeyTag(boolean fipsMode, String name, boolean includeUnsupported)
	{
		PGPHashAlgorithms a = findByName(name);
		// An unknown name and an algorithm the mode does not allow both give -1. Only
		// includeUnsupported tells the two apart.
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
		PGPHashAlgorithms a = findByTag(tag);
		if (a == null)
			return includeUnsupported ? String.valueOf(tag) : null;
		if (!includeUnsupported && !a.isSupported(fipsMode))
			return null;
		return a.algorithmName;
	}

	public static boolean isAlgorithmSupported(boolean fipsMode, int tag)
	{
		PGPHashAlgorithms a = findByTag(tag);
		return a != null && a.isSupported(fipsMode);
	}

	/**
	 * @param mask bit (1 &lt;&lt; tag) set for each algorithm
	 * @return the names of the known algorithms in the mask, in the order of this enum
	 */
	public static List<String> decodeToNames(int mask)
	{
		List<String> names = new ArrayList<>();
		for (PGPHashAlgorithms a : values())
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
