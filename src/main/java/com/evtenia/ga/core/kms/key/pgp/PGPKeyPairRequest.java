package com.evtenia.ga.core.kms.key.pgp;

import java.util.List;

/**
 * Asks for a new OpenPGP key pair in a key vault: the user id (name and email), the master
 * (signing) key and the sub (encryption) key algorithms and sizes, the preferred digest (an
 * OpenPGP hash algorithm id), the preferred symmetric, hash and compression algorithms, and
 * the passphrase (entered twice) with whether to store it.
 */
public class PGPKeyPairRequest {

	/**
	 * All fields start unset: null for objects and 0 for the sizes and the digest id. A 0
	 * therefore means the setter was never called, and this class does not check for it.
	 */
	private String vaultId = null;
	private String name = null;
	private String email = null;
	private String masterKeyAlgorithmName = null;
	private int masterKeySize = 0;
	private String subKeyAlgorithmName = null;
	private int subKeySize = 0;
	/**
	 * A numeric OpenPGP hash algorithm id. The preferred hash algorithms below are held as names
	 * instead.
	 */
	private int digestAlgorithm = 0;
	private List<String> encryptionAlgorithms = null;
	private List<String> hashAlgorithms = null;
	private List<String> compressionAlgorithms = null;
	private String passphrase = null;
	/**
	 * Holds only the second entry of the passphrase. Nothing in this class compares it with
	 * passphrase.
	 */
	private String confirmPassphrase = null;
	/**
	 * A Boolean, not a boolean, so an unset flag stays null and is distinct from false.
	 */
	private Boolean storePassphrase = null;

	public String getVaultId() {
		return vaultId;
	}

	public void setVaultId(String vaultId) {
		this.vaultId = vaultId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMasterKeyAlgorithmName() {
		return masterKeyAlgorithmName;
	}

	public void setMasterKeyAlgorithmName(String masterKeyAlgorithmName) {
		this.masterKeyAlgorithmName = masterKeyAlgorithmName;
	}

	public int getMasterKeySize() {
		return masterKeySize;
	}

	public void setMasterKeySize(int masterKeySize) {
		this.masterKeySize = masterKeySize;
	}

	public String getSubKeyAlgorithmName() {
		return subKeyAlgorithmName;
	}

	public void setSubKeyAlgorithmName(String subKeyAlgorithmName) {
		this.subKeyAlgorithmName = subKeyAlgorithmName;
	}

	public int getSubKeySize() {
		return subKeySize;
	}

	public void setSubKeySize(int subKeySize) {
		this.subKeySize = subKeySize;
	}

	public int getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(int digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public List<String> getEncryptionAlgorithms() {
		// Returns the held list itself, not a copy, so changes made through it change this
		// request.
		return encryptionAlgorithms;
	}

	public void setEncryptionAlgorithms(List<String> encryptionAlgorithms) {
		// Keeps the caller's list as given, so later changes to that list show through here.
		this.encryptionAlgorithms = encryptionAlgorithms;
	}

	public List<String> getHashAlgorithms() {
		return hashAlgorithms;
	}

	public void setHashAlgorithms(List<String> hashAlgorithms) {
		this.hashAlgorithms = hashAlgorithms;
	}

	public List<String> getCompressionAlgorithms() {
		return compressionAlgorithms;
	}

	public void setCompressionAlgorithms(List<String> compressionAlgorithms) {
		this.compressionAlgorithms = compressionAlgorithms;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public String getConfirmPassphrase() {
		return confirmPassphrase;
	}

	public void setConfirmPassphrase(String confirmPassphrase) {
		this.confirmPassphrase = confirmPassphrase;
	}

	public Boolean getStorePassphrase() {
		return storePassphrase;
	}

	public void setStorePassphrase(Boolean storePassphrase) {
		this.storePassphrase = storePassphrase;
	}
}
