package com.evtenia.dpa.crypto.pgp;

import java.util.ArrayList;
import java.util.List;

/**
 * The key sizes (bits) offered when creating OpenPGP keys: general sizes for RSA, DSA and
 * ElGamal, curve sizes (NIST P-256, P-384, P-521) for ECDSA and ECDH. FIPS mode leaves out the
 * sizes below 2048 bits.
 */
public enum PGPAsymmetricKeySize
{
	/**
	 * The flags are elliptic curve and FIPS approved. The EC values are exactly the limits
	 * curveName rounds to.
	 */
	SIZE_512(512, false, false),
	SIZE_1024(1024, false, false),
	SIZE_2048(2048, false, true),
	SIZE_3072(3072, false, true),
	SIZE_4096(4096, false, true),
	EC_256(256, true, true),
	EC_384(384, true, true),
	EC_521(521, true, true);

	private final int keySize;
	private final boolean ellipticCurve;
	private final boolean fipsApproved;

	private PGPAsymmetricKeySize(int keySize, boolean ellipticCurve, boolean fipsApproved)
	{
		this.keySize = keySize;
		this.ellipticCurve = ellipticCurve;
		this.fipsApproved = fipsApproved;
	}

	public int getKeySize()
	{
		return keySize;
	}

	public static List<PGPAsymmetricKeySize> getECSizes(boolean fipsMode)
	{
		return getSizes(true, fipsMode);
	}

	public static List<PGPAsymmetricKeySize> getGeneralSizes(boolean fipsMode)
	{
		return getSizes(false, fipsMode);
	}

	private static List<PGPAsymmetricKeySize> getSizes(boolean ec, boolean fipsMode)
	{
		List<PGPAsymmetricKeySize> list = new ArrayList<>();
		for (PGPAsymmetricKeySize s : values())
			if (s.ellipticCurve == ec && (!fipsMode || s.fipsApproved))
				list.add(s);
		return list;
	}
}
