package com.evtenia.dpa.crypto.pgp;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.openpgp.operator.KeyFingerPrintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

/**
 * Helpers for OpenPGP keys: key ID text, key entries for lists and views, expiry, and the
 * algorithms to use with a key (its own preferences first, then defaults).
 */
public final class PGPUtilities
{
	/** Used when a key states no usable preference. */
	static final int DEFAULT_SYMMETRIC_ALGORITHM = SymmetricKeyAlgorithmTags.AES_256;
	/**
	 * SHA-256 and AES-256 are FIPS approved, so these defaults hold in both modes. The compression
	 * default gets no mode check.
	 */
	static final int DEFAULT_HASH_ALGORITHM = HashAlgorithmTags.SHA256;
	static final int DEFAULT_COMPRESSION_ALGORITHM = CompressionAlgorithmTags.ZIP;

	private static final KeyFingerPrintCalculator FINGERPRINT_CALCULATOR = new JcaKeyFingerprintCalculator();
	/**
	 * Set on the first getProvider call and guarded by its lock.
	 */
	private static Provider provider = null;

	private PGPUtilities()
	{
	}

	/**
	 * @return the registered BouncyCastle provider, or a private instance when none is registered
	 */
	public static synchronized Provider getProvider()
	{
		if (provider == null)
		{
			// A private instance is not added to Security, so callers must pass this object, not
			// the provider name.
			Provider p = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
			provider = p != null ? p : new BouncyCastleProvider();
		}
		return provider;
	}

	public static KeyFingerPrintCalculator getFingerprintCalculator()
	{
		return FINGERPRINT_CALCULATOR;
	}

	/**
	 * Parses a key ID written in hex, with or without a "0x" prefix; a short (8 digit) ID gives a
	 * value that fits in 32 bits, which the key ring matches against the low half of key IDs.
	 *
	 * @throws NumberFormatException when the text is empty, not hex or longer than 16 digits
	 */
	public static Long parseKeyID(String keyID)
	{
		if (keyID == null)
			throw new NumberFormatException();
		String s = keyID.trim();
		// Only a "0x" or "0X" prefix is removed. Spaces inside the text make parsing fail.
		if (s.startsWith("0x") || s.startsWith("0X"))
			s = s.substring(2);
		if (s.isEmpty() || s.length() > 16)
			throw new NumberFormatException(keyID);
		// Parsed unsigned: "FFFFFFFFFFFFFFFF" gives -1L. An 8-digit ID such as "89ABCDEF" gives
		// 0x89ABCDEFL with the upper 32 bits zero.
		return Long.valueOf(Long.parseUnsignedLong(s, 16));
	}

	/**
	 * @return the key ID as 16 upper case hex digits
	 */
	public static String toHexKeyID(long keyID)
	{
		String hex = Long.toHexString(keyID).toUpperCase(Locale.ROOT);
		StringBuilder sb = new StringBuilder(16);
		// Long.toHexString writes negative IDs as 16 digits, so padding only lengthens small
		// values: 0xABC gives "0000000000000ABC".
		for (int i = hex.length(); i < 16; i++)
			sb.append('0');
		return sb.append(hex).toString();
	}

	/**
	 * @return the fingerprint as upper case hex digits
	 */
	public static String toHexFingerprint(byte[] fingerprint)
	{
		StringBuilder sb = new StringBuilder(fingerprint.length * 2);
		for (byte b : fingerprint)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}

	/**
	 * @return whether the key has an expiry time that has passed
	 */
	public static boolean isKeyExpired(PGPPublicKey key)
	{
		Date expiration = getExpirationDate(key);
		// An expiry equal to the current time already counts as expired.
		return expiration != null && expiration.getTime() <= System.currentTimeMillis();
	}

	/**
	 * @return when the key expires, null when it never does
	 */
	public static Date getExpirationDate(PGPPublicKey key)
	{
		long seconds = key.getValidSeconds();
		// Zero or less means the key carries no expiry. Example: 86400 seconds gives the creation
		// time plus 86,400,000 ms.
		if (seconds <= 0)
			return null;
		return new Date(key.getCreationTime().getTime() + seconds * 1000L);
	}

	/**
	 * @return the entry of the master key of a public key ring
	 */
	public static OpenPGPKeyEntry toKeyEntry(PGPPublicKeyRing ring)
	{
		PGPPublicKey master = ring.getPublicKey();
		return toKeyEntry(master, master, true, false);
	}

	/**
	 * @return the entry of the master key of a secret key ring
	 */
	public static OpenPGPKeyEntry toKeyEntry(PGPSecretKeyRing ring)
	{
		PGPPublicKey master = ring.getPublicKey();
		return toKeyEntry(master, master, false, true);
	}

	/**
	 * @return the entry of the master key of the pair, null for an empty pair
	 */
	public static OpenPGPKeyEntry toKeyEntry(KeyPair pair)
	{
		PGPPublicKey master = pair.getMasterKey();
		if (master == null)
			return null;
		// The public and secret flags say which rings of the pair exist.
		return toKeyEntry(master, master, pair.getPkr() != null, pair.getSkr() != null);
	}

	/**
	 * @return the entries of the sub keys of the pair (the public ring's, else the secret ring's)
	 */
	public static List<OpenPGPKeyEntry> getSubkeyEntries(KeyPair pair)
	{
		List<OpenPGPKeyEntry> list = new ArrayList<>();
		PGPPublicKey master = pair.getMasterKey();
		if (master == null)
			return list;
		boolean hasPublic = pair.getPkr() != null;
		boolean hasSecret = pair.getSkr() != null;
		// With a public ring, each sub key's secret flag is looked up by key ID in the secret
		// ring. Without one, every sub key comes from the secret ring and has no public flag.
		if (hasPublic)
		{
			for (Iterator<PGPPublicKey> it = pair.getPkr().getPublicKeys(); it.hasNext();)
			{
				PGPPublicKey k = it.next();
				if (!k.isMasterKey())
					list.add(toKeyEntry(k, master, true, hasSecret && pair.getSkr().getSecretKey(k.getKeyID()) != null));
			}
		}
		else
		{
			for (Iterator<PGPSecretKey> it = pair.getSkr().getSecretKeys(); it.hasNext();)
			{
				PGPSecretKey k = it.next();
				if (!k.isMasterKey())
					list.add(toKeyEntry(k.getPublicKey(), master, false, true));
			}
		}
		return list;
	}

	static OpenPGPKeyEntry toKeyEntry(PGPPublicKey key, PGPPublicKey master, boolean hasPublic, boolean hasSecret)
	{
		OpenPGPKeyEntry e = new OpenPGPKeyEntry();
		e.setKeyID(key.getKeyID());
		// User IDs always come from the master key, so sub key entries show the master's IDs.
		List<String> ids = getUserIDs(master);
		e.setUserIDs(ids);
		// The first user ID in ring order is the one shown, or null when there is none.
		e.setUserID(ids.isEmpty() ? null : ids.get(0));
		e.setFingerprint(toHexFingerprint(key.getFingerprint()));
		e.setAlgorithm(key.getAlgorithm());
		e.setKeySize(key.getBitStrength());
		e.setCreationDate(key.getCreationTime());
		e.setExpirationDate(getExpirationDate(key));
		e.setMasterKey(key.isMasterKey());
		e.setEncryptionKey(key.isEncryptionKey());
		e.setRevoked(key.hasRevocation());
		e.setPublicKey(hasPublic);
		e.setSecretKey(hasSecret);
		return e;
	}

	static List<String> getUserIDs(PGPPublicKey key)
	{
		List<String> ids = new ArrayList<>();
		for (Iterator<String> it = key.getUserIDs(); it.hasNext();)
			ids.add(it.next());
		return ids;
	}

	/**
	 * @return whether the key ring already holds the public ring of this master key
	 */
	public static boolean keyExists(KeyRing keyRing, PGPPublicKeyRing ring) throws IOException, PGPException
	{
		// Only the master key ID is compared, so a ring with other sub keys still counts as
		// present.
		return keyRing.containsPublicKey(ring.getPublicKey().getKeyID());
	}

	/**
	 * @return whether the key ring already holds the secret ring of this master key
	 */
	public static boolean keyExists(KeyRing keyRing, PGPSecretKeyRing ring) throws IOException, PGPException
	{
		return keyRing.containsSecretKey(ring.getPublicKey().getKeyID());
	}

	/**
	 * @return the symmetric algorithms the key prefers, in its order; null when it states none
	 */
	public static int[] getPreferredSymmetricAlgorithms(PGPPublicKey key)
	{
		return getPreferences(key, 0);
	}

	/**
	 * @return the hash algorithms the key prefers, in its order; null when it states none
	 */
	public static int[] getPreferredHashAlgorithms(PGPPublicKey key)
	{
		return getPreferences(key, 1);
	}

	/**
	 * @return the compression algorithms the key prefers, in its order; null when it states none
	 */
	public static int[] getPreferredCompressionAlgorithms(PGPPublicKey key)
	{
		return getPreferences(key, 2);
	}

	/**
	 * Reads the preference from the key's self signatures (user ID certifications for a master key,
	 * the binding signature for a sub key); the newest one that states it wins.
	 */
	private static int[] getPreferences(PGPPublicKey key, int kind)
	{
		int[] result = null;
		long newest = Long.MIN_VALUE;
		for (Iterator<PGPSignature> it = key.getSignatures(); it.hasNext();)
		{
			PGPSignature sig = it.next();
			// A self signature is issued by the key itself with one of the listed types.
			boolean self = sig.getKeyID() == key.getKeyID() && isSelfSignatureType(sig.getSignatureType());
			// A sub key's binding signature is issued by the master key, so it is accepted by type
			// alone. Third-party certifications are skipped.
			if (!self && sig.getSignatureType() != PGPSignature.SUBKEY_BINDING)
				continue;
			// Only the hashed area, which the signature covers, is read.
			PGPSignatureSubpacketVector v = sig.getHashedSubPackets();
			if (v == null)
				continue;
			int[] prefs;
			switch (kind)
			{
				case 0:
					prefs = v.getPreferredSymmetricAlgorithms();
					break;
				case 1:
					prefs = v.getPreferredHashAlgorithms();
					break;
				default:
					prefs = v.getPreferredCompressionAlgorithms();
					break;
			}
			if (prefs == null)
				continue;
			long time = sig.getCreationTime().getTime();
			// The first signature that states the preference is taken whatever its time. A later
			// one replaces it only when strictly newer, so with equal times the earlier one in
			// iteration wins.
			if (result == null || time > newest)
			{
				result = prefs;
				newest = time;
			}
		}
		return result;
	}

	private static boolean isSelfSignatureType(int type)
	{
		return type == PGPSignature.POSITIVE_CERTIFICATION || type == PGPSignature.CASUAL_CERTIFICATION
			|| type == PGPSignature.NO_CERTIFICATION || type == PGPSignature.DEFAULT_CERTIFICATION
			|| type == PGPSignature.SUBKEY_BINDING || type == PGPSignature.DIRECT_KEY;
	}

	/**
	 * @return the first symmetric algorithm the key prefers that is supported in the mode, else
	 *         AES-256
	 */
	public static int getSymmetricAlgorithm(boolean fipsMode, PGPPublicKey key)
	{
		int[] prefs = getPreferredSymmetricAlgorithms(key);
		if (prefs != null)
			for (int p : prefs)
				if (PGPSymmetricAlgorithms.isAlgorithmSupported(fipsMode, p))
					return p;
		return DEFAULT_SYMMETRIC_ALGORITHM;
	}

	/**
	 * @return the first hash algorithm the key prefers that is supported in the mode, else SHA-256
	 */
	public static int getHashAlgorithm(boolean fipsMode, PGPPublicKey key)
	{
		int[] prefs = getPreferredHashAlgorithms(key);
		if (prefs != null)
			for (int p : prefs)
				if (PGPHashAlgorithms.isAlgorithmSupported(fipsMode, p))
					return p;
		return DEFAULT_HASH_ALGORITHM;
	}

	/**
	 * @return the first compression algorithm the key prefers, else ZIP
	 */
	public static int getCompressionAlgorithm(PGPPublicKey key)
	{
		int[] prefs = getPreferredCompressionAlgorithms(key);
		if (prefs != null)
			for (int p : prefs)
				if (PGPCompressionAlgorithms.findByTag(p) != null)
					return p;
		return DEFAULT_COMPRESSION_ALGORITHM;
	}
}
