package com.evtenia.commons.crypto;

import java.io.Serializable;
import java.util.UUID;

import com.evtenia.commons.StringUtilities;

/**
 * The key of an encrypted folder, package, user or item: an AES-256 key and a UUID whose 16
 * bytes are the IV. Subclasses tell how the key and UUID are stored encrypted.
 */
public abstract class EncryptionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The plain key. */
	protected byte[] key = null;

	/** The UUID in text form. */
	protected String uuid = null;

	/**
	 * Returns the plain key.
	 */
	public byte[] getKey() {
		// A copy, so callers cannot change the key held here.
		return key == null ? null : key.clone();
	}

	/**
	 * Returns the IV: the 16 bytes of the UUID.
	 */
	public byte[] getIv() {
		// A UUID's 128 bits give 16 bytes, one AES block. Text that is not a UUID throws
		// IllegalArgumentException.
		return uuid == null ? null : StringUtilities.asByteArray(UUID.fromString(uuid));
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Sets the UUID, and so the IV, such as to the id of the package that the key encrypts.
	 */
	public void setUuid(String uuid) throws CryptoException {
		// Stores the plain UUID only. Subclasses also refresh its stored form.
		this.uuid = uuid;
	}

	/**
	 * Returns the key in its stored, encrypted form.
	 */
	public abstract String getEncryptedKey();

	/**
	 * Returns the UUID in its stored, encrypted form.
	 */
	public abstract String getEncryptedUuid();
}
