package com.evtenia.commons.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Encryption info whose key, and optionally UUID, are stored encrypted with
 * {@link AESEncryptor}.
 */
public class StandardEncryptionInfo extends EncryptionInfo {

	private static final long serialVersionUID = 1L;

	private final String encryptedKey;
	private String encryptedUuid;

	/**
	 * Generates a new random key and UUID.
	 *
	 * @param providerName
	 *            the security provider whose random generator is used if it is installed
	 */
	public StandardEncryptionInfo(String providerName) throws CryptoException {
		// 32 random bytes, that is a 256-bit key.
		this.key = CryptoUtilities.randomBytes(32, providerName);
		this.uuid = UUID.randomUUID().toString();
		// The key is kept as encrypted Base64 text; the reading constructor reverses both steps.
		this.encryptedKey = AESEncryptor.getInstance().encrypt(Base64.getEncoder().encodeToString(key));
		this.encryptedUuid = AESEncryptor.getInstance().encrypt(uuid);
	}

	/**
	 * Reads stored encryption info.
	 *
	 * @param encryptedKey
	 *            the encrypted key
	 * @param uuid
	 *            the UUID, plain or encrypted
	 * @param uuidEncrypted
	 *            true if the UUID is encrypted too
	 * @throws CryptoException
	 *             if the key or UUID cannot be decrypted
	 */
	public StandardEncryptionInfo(String encryptedKey, String uuid, boolean uuidEncrypted) throws CryptoException {
		String keyText = AESEncryptor.getInstance().decrypt(encryptedKey);
		// A null key text is reported here rather than failing later in the decode.
		if (keyText == null) {
			throw new CryptoException("No encryption key given");
		}
		try {
			// Base64 text is ASCII, so it is read as US-ASCII bytes. Bad Base64 becomes a
			// CryptoException.
			this.key = Base64.getDecoder().decode(keyText.getBytes(StandardCharsets.US_ASCII));
		} catch (IllegalArgumentException e) {
			throw new CryptoException("The encryption key is not valid", e);
		}
		this.encryptedKey = encryptedKey;
		if (uuidEncrypted) {
			this.uuid = AESEncryptor.getInstance().decrypt(uuid);
			this.encryptedUuid = uuid;
		} else {
			this.uuid = uuid;
			// A plain UUID is encrypted here, so getEncryptedUuid has a value in both cases.
			this.encryptedUuid = AESEncryptor.getInstance().encrypt(uuid);
		}
	}

	@Override
	public void setUuid(String uuid) throws CryptoException {
		super.setUuid(uuid);
		// Keeps the encrypted copy in step with the new UUID.
		this.encryptedUuid = AESEncryptor.getInstance().encrypt(uuid);
	}

	@Override
	public String getEncryptedKey() {
		return encryptedKey;
	}

	@Override
	public String getEncryptedUuid() {
		return encryptedUuid;
	}
}
