package com.evtenia.dpa.crypto.pgp;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;

/**
 * The OpenPGP compression algorithms, with their OpenPGP tags and the names used in settings and
 * project attributes ("NONE" is accepted for UNCOMPRESSED).
 *
 * Sets of algorithms are stored as a bit mask, bit (1 &lt;&lt; tag) for each algorithm.
 */
public enum PGPCompressionAlgorithms
{
	/**
	 * The tags are 0 to 3, so 1 << tag always fits the int mask.
	 */
	UNCOMPRESSED(CompressionAlgorithmTags.UNCOMPRESSED, "UNCOMPRESSED"),
	ZIP(CompressionAlgorithmTags.ZIP, "ZIP"),
	ZLIB(CompressionAlgorithmTags.ZLIB, "ZLIB"),
	BZIP2(CompressionAlgorithmTags.BZIP2, "BZIP2");

	private final int keyTag;
	private final String algorithmName;

	private PGPCompressionAlgorithms(int keyTag, String algorithmName)
	{
		this.keyTag = keyTag;
		this.algorithmName = algorithmName;
	}

	public String getAlgorithmName()
	{
		return algorithmName;
	}

	static PGPCompressionAlgorithms findByTag(int tag)
	{
		for (PGPCompressionAlgorithms a : values())
			if (a.keyTag == tag)
				return a;
		return null;
	}

	/**
	 * @return the names of all algorithms, for key preferences and the compression attribute
	 */
	public static List<String> getSupportedAlgorithmNames()
	{
		List<String> names = new ArrayList<>();
		for (PGPCompressionAlgorithms a : values())
			names.add(a.algorithmName);
		return names;
	}

	/**
	 * @return the OpenPGP tag of the named algorithm, -1 when the name is unknown
	 */
	public static int getAlgorithmKeyTag(String name)
	{
		if (name == null)
			return -1;
		// Case, spaces, '-' and '_' are ignored, so "bzip-2" finds BZIP2. A change to normalize
		// changes these lookups too.
		String n = PGPHashAlgorithms.normalize(name);
		// The alias "NONE" returns UNCOMPRESSED's tag, 0.
		if (n.equals("NONE"))
			return UNCOMPRESSED.keyTag;
		for (PGPCompressionAlgorithms a : values())
			if (a.algorithmName.equals(n))
				return a.keyTag;
		return -1;
	}

	/**
	 * @return the name of the algorithm; an unknown tag is returned as its number
	 */
	public static String getAlgorithmName(int tag)
	{
		PGPCompressionAlgorithms a = findByTag(tag);
		return a == null ? String.valueOf(tag) : a.algorithmName;
	}

	/**
	 * @param mask bit (1 &lt;&lt; tag) set for each algorithm
	 * @return the names of the algorithms in the mask, in the order of this enum
	 */
	public static List<String> decodeToNames(int mask)
	{
		List<String> names = new ArrayList<>();
		for (PGPCompressionAlgorithms a : values())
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
