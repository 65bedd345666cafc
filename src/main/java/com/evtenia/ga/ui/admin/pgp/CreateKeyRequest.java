package com.evtenia.ga.ui.admin.pgp;

import java.io.Serializable;
import java.util.Date;

/**
 * The form backing object for a new PGP key: the key rings to add it to, the algorithms and
 * sizes of master key and subkey, the digest algorithm code, user id, passphrase (entered
 * twice) and an optional expiration date.
 */
public class CreateKeyRequest implements Serializable {

	/**
	 * Keep this value unchanged while the fields stay compatible; a different value makes
	 * previously serialized requests fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 450420740708748721L;

	private String pubring = null;
	private String secring = null;
	private String masterKeyAlgorithmName = null;
	/**
	 * Zero until the form sets a size; nothing here checks the size against the chosen algorithm.
	 */
	private int masterKeySize = 0;
	private String subKeyAlgorithmName = null;
	private int subKeySize = 0;
	/**
	 * Unlike the key algorithms this is a numeric code, not a name; zero until set.
	 */
	private int digestAlgorithm = 0;
	private String name = null;
	private String email = null;
	private String passphrase = null;
	/**
	 * The second entry of the passphrase; this class never compares it with the first.
	 */
	private String passphrase2 = null;
	/**
	 * Null when no expiration date was entered.
	 */
	private Date expirationDate = null;

	public String getPubring() {
		return this.pubring;
	}

	public void setPubring(String pubring) {
		this.pubring = pubring;
	}

	public String getSecring() {
		return this.secring;
	}

	public void setSecring(String secring) {
		this.secring = secring;
	}

	public String getMasterKeyAlgorithmName() {
		return this.masterKeyAlgorithmName;
	}

	public void setMasterKeyAlgorithmName(String masterKeyAlgorithmName) {
		this.masterKeyAlgorithmName = masterKeyAlgorithmName;
	}

	public int getMasterKeySize() {
		return this.masterKeySize;
	}

	public void setMasterKeySize(int masterKeySize) {
		this.masterKeySize = masterKeySize;
	}

	public String getSubKeyAlgorithmName() {
		return this.subKeyAlgorithmName;
	}

	public void setSubKeyAlgorithmName(String subKeyAlgorithmName) {
		this.subKeyAlgorithmName = subKeyAlgorithmName;
	}

	public int getSubKeySize() {
		return this.subKeySize;
	}

	public void setSubKeySize(int subKeySize) {
		this.subKeySize = subKeySize;
	}

	public int getDigestAlgorithm() {
		return this.digestAlgorithm;
	}

	public void setDigestAlgorithm(int digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassphrase() {
		return this.passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public String getPassphrase2() {
		return this.passphrase2;
	}

	public void setPassphrase2(String passphrase2) {
		this.passphrase2 = passphrase2;
	}

	public Date getExpirationDate() {
		return this.expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
}
