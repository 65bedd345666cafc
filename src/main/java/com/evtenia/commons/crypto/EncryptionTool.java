package com.evtenia.commons.crypto;

/**
 * Encrypts and decrypts stored passwords with {@link AESEncryptor}.
 */
public final class EncryptionTool {

	private EncryptionTool() {
	}

	/**
	 * Encrypts the password with the latest key; null stays null.
	 */
	public static String encryptPassword(String password) throws CryptoException {
		return AESEncryptor.getInstance().encrypt(password);
	}

	/**
	 * Decrypts a password that {@link #encryptPassword(String)} or
	 * {@link #encryptWithDefault(String)} gave.
	 */
	public static String decryptPassword(String encryptedPassword) throws CryptoException {
		return AESEncryptor.getInstance().decrypt(encryptedPassword);
	}

	/**
	 * Encrypts the password with the installation's own key rather than a master key; null stays
	 * null.
	 */
	public static String encryptWithDefault(String password) throws CryptoException {
		if (password == null) {
			return null;
		}
		// An empty alias picks the installation key. The output has no prefix, so decryptPassword
		// goes back to that key.
		Encryptor encryptor = AESEncryptor.getInstance().getPekEncryptor("");
		return encryptor.encode(encryptor.encryptFromString(password));
	}
}
