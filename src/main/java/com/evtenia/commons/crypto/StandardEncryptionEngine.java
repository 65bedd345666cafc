package com.evtenia.commons.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts byte arrays, either with ciphers that the caller set up, with a key and
 * IV for a named transformation, or with a key under AES-GCM with a fresh nonce per message.
 */
public class StandardEncryptionEngine {

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;
	private final byte[] key;
	private final byte[] iv;
	private final String keyAlgorithm;
	private final String transformation;

	/**
	 * Uses the given ciphers, already initialized; either may be null if that direction is not
	 * needed.
	 */
	public StandardEncryptionEngine(Cipher encryptCipher, Cipher decryptCipher) {
		this.encryptCipher = encryptCipher;
		this.decryptCipher = decryptCipher;
		this.key = null;
		this.iv = null;
		this.keyAlgorithm = null;
		this.transformation = null;
	}

	/**
	 * Uses the key and IV with the transformation, such as "AES/CBC/PKCS5Padding".
	 */
	public StandardEncryptionEngine(byte[] key, byte[] iv, String keyAlgorithm, String transformation) {
		this.encryptCipher = null;
		this.decryptCipher = null;
		// A copy, so later changes to the caller's array do not change the key.
		this.key = key.clone();
		this.iv = iv == null ? null : iv.clone();
		this.keyAlgorithm = keyAlgorithm;
		this.transformation = transformation;
	}

	/**
	 * Uses the key with AES-GCM and a fresh nonce per message.
	 */
	StandardEncryptionEngine(byte[] key) {
		this.encryptCipher = null;
		this.decryptCipher = null;
		this.key = key.clone();
		this.iv = null;
		this.keyAlgorithm = "AES";
		this.transformation = null;
	}

	byte[] encrypt(byte[] data) throws CryptoException {
		return run(encryptCipher, Cipher.ENCRYPT_MODE, data);
	}

	byte[] decrypt(byte[] data) throws CryptoException {
		return run(decryptCipher, Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(Cipher given, int mode, byte[] data) throws CryptoException {
		// A key with no transformation is only the package constructor's form: AES-GCM through
		// CryptoUtilities, with a fresh nonce per message.
		if (transformation == null && key != null) {
			return mode == Cipher.ENCRYPT_MODE ? CryptoUtilities.encryptGCM(key, data) : CryptoUtilities.decryptGCM(key, data);
		}
		try {
			Cipher cipher = given;
			// The key form builds a new cipher on each call, so no cipher state is shared between
			// calls.
			if (key != null) {
				cipher = Cipher.getInstance(transformation);
				if (iv == null) {
					cipher.init(mode, new SecretKeySpec(key, keyAlgorithm));
				} else {
					cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
				}
			}
			// Only the form built from given ciphers gets here with null, when that direction was
			// not supplied.
			if (cipher == null) {
				throw new CryptoException(mode == Cipher.ENCRYPT_MODE ? "No cipher to encrypt with" : "No cipher to decrypt with");
			}
			// Given ciphers are reused across calls and threads. A Cipher is not thread-safe, so
			// doFinal is serialized on it.
			synchronized (cipher) {
				return cipher.doFinal(data);
			}
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}
}
