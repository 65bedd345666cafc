package com.evtenia.commons.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts and decrypts data with one key. Keys kept by {@link AESEncryptor} carry an alias,
 * which prefixes the text they encrypt; a key supplied by a class is "custom".
 */
public class Encryptor {

	private final StandardEncryptionEngine engine;
	private final String alias;
	private final byte[] keyBytes;
	private final boolean custom;

	/**
	 * An encryptor without an alias over the given engine.
	 */
	public Encryptor(StandardEncryptionEngine engine) {
		// Without key bytes, getKeyBytes returns null.
		this(engine, "", null, false);
	}

	Encryptor(StandardEncryptionEngine engine, String alias, byte[] keyBytes, boolean custom) {
		this.engine = engine;
		this.alias = alias;
		this.keyBytes = keyBytes;
		this.custom = custom;
	}

	public byte[] encryptFromString(String text) throws CryptoException {
		// UTF-8, matching the decoding in AESEncryptor.decrypt.
		return engine.encrypt(text.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] encryptFromBytes(byte[] data) throws CryptoException {
		return engine.encrypt(data);
	}

	public byte[] decryptToBytes(byte[] data) throws CryptoException {
		return engine.decrypt(data);
	}

	/**
	 * Returns the bytes as Base64 text.
	 */
	public String encode(byte[] data) {
		// No alias prefix is added here.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Returns the alias, empty for the installation's own key.
	 */
	public String getAlias() {
		return alias;
	}

	public byte[] getKeyBytes() {
		// A copy, so the held key cannot be changed through it.
		return keyBytes == null ? null : keyBytes.clone();
	}

	/**
	 * Returns true if the key is supplied by a class rather than stored.
	 */
	public boolean isCustom() {
		return custom;
	}
}
