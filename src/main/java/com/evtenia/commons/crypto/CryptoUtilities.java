package com.evtenia.commons.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers and key derivation shared by the encryption classes.
 */
public final class CryptoUtilities {

	/** Length of a GCM nonce. */
	static final int GCM_IV_LENGTH = 12;

	/** Length of a GCM authentication tag, in bits. */
	private static final int GCM_TAG_BITS = 128;

	/**
	 * One shared generator for all callers. SecureRandom may be used from several threads.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private CryptoUtilities() {
	}

	/**
	 * Derives a 256-bit key from a passphrase with PBKDF2 (HMAC-SHA256).
	 */
	public static byte[] generateKey(String passphrase, int iterations, byte[] salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// 256 bits gives a 32-byte key. A null passphrase throws here.
		PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), salt, iterations, 256);
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		} finally {
			// Clears the spec's copy of the passphrase even when derivation fails.
			spec.clearPassword();
		}
	}

	/**
	 * Returns an AES cipher in counter mode, ready for the given mode (Cipher.ENCRYPT_MODE or
	 * Cipher.DECRYPT_MODE). The key length picks AES-128, -192 or -256.
	 */
	public static Cipher getAES256CTRCipher(byte[] key, byte[] iv, int mode) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		// CTR needs no padding, so output is as long as input. One key and IV must never encrypt
		// two messages, or their plaintexts can be recovered.
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * Returns random bytes.
	 */
	static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Returns random bytes from the named provider's generator, or from the default one if the
	 * provider is not installed.
	 */
	static byte[] randomBytes(int length, String providerName) {
		if (providerName != null && Security.getProvider(providerName) != null) {
			try {
				byte[] bytes = new byte[length];
				// Any failure, such as the provider lacking the algorithm, drops to the default
				// generator.
				SecureRandom.getInstance("DEFAULT", providerName).nextBytes(bytes);
				return bytes;
			} catch (GeneralSecurityException e) {
				// the provider has no generator of its own: the default one is used
			}
		}
		return randomBytes(length);
	}

	/**
	 * Encrypts with AES-GCM under a fresh nonce, which leads the result.
	 */
	static byte[] encryptGCM(byte[] key, byte[] data) throws CryptoException {
		try {
			// Each call takes a fresh 12-byte nonce. GCM must never reuse a nonce under one key.
			byte[] iv = randomBytes(GCM_IV_LENGTH);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(data);
			// The layout is nonce, then ciphertext, then a 16-byte tag. A 32-byte key becomes 12 +
			// 32 + 16 = 60 bytes.
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return result;
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Encryption failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Decrypts what {@link #encryptGCM(byte[], byte[])} gave; a wrong key or changed data fails.
	 */
	static byte[] decryptGCM(byte[] key, byte[] data) throws CryptoException {
		// Input shorter than the nonce cannot be parsed. Input of exactly 12 bytes has no tag and
		// fails in doFinal.
		if (data == null || data.length < GCM_IV_LENGTH) {
			throw new CryptoException("The encrypted data is too short");
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new GCMParameterSpec(GCM_TAG_BITS, data, 0, GCM_IV_LENGTH));
			return cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Decryption failed: " + e.getMessage(), e);
		}
	}
}
