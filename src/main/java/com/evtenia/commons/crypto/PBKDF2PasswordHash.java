package com.evtenia.commons.crypto;

import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 (HMAC-SHA256) password hashes, stored as "iterations:salt:hash" with salt and hash in
 * Base64.
 */
public class PBKDF2PasswordHash extends PasswordHash {

	private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
	private static final int ITERATIONS = 65536;
	private static final int SALT_LENGTH = 16;
	private static final int HASH_BITS = 256;

	private final String providerName;

	/**
	 * @param providerName
	 *            the security provider to use if it is installed
	 */
	PBKDF2PasswordHash(String providerName) {
		this.providerName = providerName;
	}

	@Override
	public String hash(String password) {
		// New hashes always use the current ITERATIONS. Stored hashes keep their own count, so
		// raising it still lets old hashes be checked.
		return hash(password, CryptoUtilities.randomBytes(SALT_LENGTH, providerName), ITERATIONS);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the stored hash is not a PBKDF2 hash
	 */
	@Override
	public String hash(String password, String storedHash) {
		// Null, or text that does not split into exactly three parts, is rejected. For example,
		// "65536:c2FsdA==:aGFzaA==" gives the count, the salt and the hash; only the count and
		// salt are reused.
		String[] parts = storedHash == null ? new String[0] : storedHash.split(":");
		if (parts.length != 3) {
			throw new IllegalArgumentException("Not a PBKDF2 password hash");
		}
		try {
			// Bad Base64 and a non-numeric count both throw IllegalArgumentException
			// (NumberFormatException is one), which is rewrapped below.
			return hash(password, Base64.getDecoder().decode(parts[1]), Integer.parseInt(parts[0]));
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Not a PBKDF2 password hash", e);
		}
	}

	private String hash(String password, byte[] salt, int iterations) {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, HASH_BITS);
		try {
			// The named provider is used only if it is installed; otherwise the default lookup is
			// used.
			SecretKeyFactory factory = providerName != null && Security.getProvider(providerName) != null
					? SecretKeyFactory.getInstance(ALGORITHM, providerName) : SecretKeyFactory.getInstance(ALGORITHM);
			byte[] hash = factory.generateSecret(spec).getEncoded();
			return iterations + ":" + Base64.getEncoder().encodeToString(salt) + ":"
					+ Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to hash the password: " + e.getMessage(), e);
		} finally {
			// Clears the spec's copy of the password characters, even on failure.
			spec.clearPassword();
		}
	}

	@Override
	public boolean requiresSalt() {
		return true;
	}
}
