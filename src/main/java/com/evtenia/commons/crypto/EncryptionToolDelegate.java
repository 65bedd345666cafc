package com.evtenia.commons.crypto;

/**
 * Gives the encryptors that encrypted values name.
 */
public interface EncryptionToolDelegate {

	/**
	 * Returns the encryptor named by an encrypted value's alias prefix.
	 */
	Encryptor getEncryptor(String version) throws CryptoException;

	/**
	 * Returns the encryptor that new values are encrypted with.
	 */
	Encryptor getLatestEncryptor() throws CryptoException;

	/**
	 * Returns the encryptor of the key with the given alias.
	 */
	Encryptor getPekEncryptor(String version) throws CryptoException;
}
