package com.evtenia.dpa.crypto.pgp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;

/**
 * Exports OpenPGP keys as ASCII armored text (the ".asc" files the key ring manager offers for
 * download and reads back on import).
 */
public final class PGPExportUtilities
{
	private PGPExportUtilities()
	{
	}

	/**
	 * @return the public keys as one armored PUBLIC KEY BLOCK
	 */
	public static byte[] exportPublicKeys(PGPPublicKeyRingCollection publicKeys) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A single armored block. A null collection throws here, unlike in exportKeyPairs.
		writeArmored(bytes, publicKeys.getEncoded());
		return bytes.toByteArray();
	}

	/**
	 * @return the public keys as an armored PUBLIC KEY BLOCK followed by the secret keys as an
	 *         armored PRIVATE KEY BLOCK (an empty collection gives no block)
	 */
	public static byte[] exportKeyPairs(PGPSecretKeyRingCollection secretKeys, PGPPublicKeyRingCollection publicKeys)
		throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A null or empty collection writes nothing, so both empty gives an empty array.
		if (publicKeys != null && publicKeys.size() > 0)
			writeArmored(bytes, publicKeys.getEncoded());
		if (secretKeys != null && secretKeys.size() > 0)
			writeArmored(bytes, secretKeys.getEncoded());
		return bytes.toByteArray();
	}

	private static void writeArmored(ByteArrayOutputStream target, byte[] encoded) throws IOException
	{
		// The armor header line (PUBLIC/PRIVATE KEY BLOCK) follows from the first packet.
		ArmoredOutputStream armored = new ArmoredOutputStream(target);
		armored.write(encoded);
		// Closing writes the checksum and END line. A ByteArrayOutputStream stays usable after
		// close, so the next block is appended to it.
		armored.close();
	}
}
