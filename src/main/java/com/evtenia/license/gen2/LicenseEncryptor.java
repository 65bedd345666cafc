package com.evtenia.license.gen2;

import com.evtenia.commons.crypto.CryptoException;

/**
 * Encrypts and decrypts the licensed data of marketplace add-ons with the license key of the
 * given version. No license key is installed, so both directions are refused.
 */
public class LicenseEncryptor {

	/**
	 * The only instance; the private constructor keeps any other from being made, so all callers
	 * share this one.
	 */
	private static final LicenseEncryptor INSTANCE = new LicenseEncryptor();

	private LicenseEncryptor() {
	}

	public static LicenseEncryptor getInstance() {
		return INSTANCE;
	}

	/**
	 * Always throws for any data and key version, and decrypt does the same, so callers never get
	 * bytes back.
	 */
	public byte[] encrypt(byte[] data, String keyVersion) throws CryptoException {
		throw new CryptoException("No license key of version " + keyVersion + " is installed; licensed add-on data cannot be encrypted.");
	}

	public byte[] decrypt(byte[] data, String keyVersion) throws CryptoException {
		throw new CryptoException("No license key of version " + keyVersion + " is installed; licensed add-on data cannot be decrypted.");
	}
}
