package com.evtenia.commons.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Encryption info of a drive item, whose key and UUID are stored encrypted with the key of the
 * user the item belongs to, so that each user holds a copy wrapped for them.
 */
public class GoDriveEncryptionInfo extends EncryptionInfo {

	private static final long serialVersionUID = 1L;

	private final byte[] userKey;
	private String encryptedKey;
	private String encryptedUuid;

	/**
	 * Generates a new random key and UUID for an item of the user.
	 */
	public GoDriveEncryptionInfo(EncryptionInfo userInfo, String providerName) throws CryptoException {
		// 32 random bytes make an AES-256 key, taken from the named provider when it is installed.
		this(userInfo, CryptoUtilities.randomBytes(32, providerName), UUID.randomUUID().toString());
	}

	/**
	 * Wraps the given key and UUID for the user.
	 */
	public GoDriveEncryptionInfo(EncryptionInfo userInfo, byte[] key, String uuid) throws CryptoException {
		// The user's key is set first because wrap needs it.
		this.userKey = userKeyOf(userInfo);
		// A copy, so later changes to the caller's array do not reach the key.
		this.key = key.clone();
		this.uuid = uuid;
		this.encryptedKey = wrap(key);
		// Each wrap takes a fresh nonce, so the same UUID is stored as different text each time.
		this.encryptedUuid = wrap(uuid.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Unwraps a stored key and UUID with the user's key.
	 */
	public GoDriveEncryptionInfo(EncryptionInfo userInfo, String encryptedKey, String encryptedUuid)
			throws CryptoException {
		this.userKey = userKeyOf(userInfo);
		this.key = unwrap(encryptedKey);
		this.encryptedKey = encryptedKey;
		// Sets the plain UUID and its stored form together.
		setEncryptedUuid(encryptedUuid);
	}

	/**
	 * Sets the UUID from its stored form.
	 */
	public void setEncryptedUuid(String encryptedUuid) throws CryptoException {
		// A null stored UUID leaves the plain UUID null as well.
		this.uuid = encryptedUuid == null ? null : new String(unwrap(encryptedUuid), StandardCharsets.UTF_8);
		this.encryptedUuid = encryptedUuid;
	}

	@Override
	public void setUuid(String uuid) throws CryptoException {
		super.setUuid(uuid);
		// Wraps again so the stored form keeps matching the plain UUID.
		this.encryptedUuid = wrap(uuid.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getEncryptedKey() {
		return encryptedKey;
	}

	@Override
	public String getEncryptedUuid() {
		return encryptedUuid;
	}

	private static byte[] userKeyOf(EncryptionInfo userInfo) throws CryptoException {
		// Fails before any wrapping if the user has no key to wrap with.
		if (userInfo == null || userInfo.getKey() == null) {
			throw new CryptoException("The user has no encryption key");
		}
		return userInfo.getKey();
	}

	private String wrap(byte[] data) throws CryptoException {
		return Base64.getEncoder().encodeToString(CryptoUtilities.encryptGCM(userKey, data));
	}

	/**
	 * A workspace's row stores no key (GoDriveItemDAOImpl.insertItemUser): null stays null.
	 */
	private byte[] unwrap(String text) throws CryptoException {
		if (text == null) {
			return null;
		}
		try {
			return CryptoUtilities.decryptGCM(userKey, Base64.getDecoder().decode(text));
		} catch (IllegalArgumentException e) {
			// Bad Base64 is reported as a crypto failure, like a failed decryption.
			throw new CryptoException("The encrypted value is not valid", e);
		}
	}
}
