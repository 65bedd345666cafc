package com.evtenia.ga.data.db.kms.cert;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.security.crypto.x509.CertificateAlgorithm;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A certificate or key pair of a key vault. The key store bytes and the key password are held
 * encrypted with the system key, the way they are stored; the plain getters and setters decrypt and
 * encrypt them.
 */
public class CertificateKeyVO implements Serializable {

	private static final long serialVersionUID = 256647031530913068L;

	private String id = null;
	private String vaultId = null;
	private String name = null;
	private String description = null;
	private KeyVaultKeyType keyType = null;
	private int keySize = 0;
	private CertificateAlgorithm algorithm = null;
	private String subject = null;
	private String issuer = null;
	private Timestamp expiresOn = null;
	/**
	 * Both fingerprints are only held here, never computed from the key bytes.
	 */
	private String sha1Fingerprint = null;
	private String sha512Fingerprint = null;
	/**
	 * Both fields hold the encrypted form. Their plain setters store text already encrypted;
	 * setPassword and setKeyBytes encrypt first.
	 */
	private String encryptedPassword = null;
	private String encryptedKeyBytes = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVaultId() {
		return this.vaultId;
	}

	public void setVaultId(String vaultId) {
		this.vaultId = vaultId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public KeyVaultKeyType getKeyType() {
		return this.keyType;
	}

	public void setKeyType(KeyVaultKeyType keyType) {
		this.keyType = keyType;
	}

	public int getKeySize() {
		return this.keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public CertificateAlgorithm getAlgorithm() {
		return this.algorithm;
	}

	public void setAlgorithm(CertificateAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIssuer() {
		return this.issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public Timestamp getExpiresOn() {
		return this.expiresOn;
	}

	public void setExpiresOn(Timestamp expiresOn) {
		this.expiresOn = expiresOn;
	}

	public String getSha1Fingerprint() {
		return this.sha1Fingerprint;
	}

	public void setSha1Fingerprint(String sha1Fingerprint) {
		this.sha1Fingerprint = sha1Fingerprint;
	}

	public String getSha512Fingerprint() {
		return this.sha512Fingerprint;
	}

	public void setSha512Fingerprint(String sha512Fingerprint) {
		this.sha512Fingerprint = sha512Fingerprint;
	}

	public String getEncryptedPassword() {
		return this.encryptedPassword;
	}

	/**
	 * Takes the already-encrypted text; a plain password belongs in setPassword.
	 */
	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	public String getEncryptedKeyBytes() {
		return this.encryptedKeyBytes;
	}

	/**
	 * Takes the already-encrypted text; raw bytes belong in setKeyBytes.
	 */
	public void setEncryptedKeyBytes(String encryptedKeyBytes) {
		this.encryptedKeyBytes = encryptedKeyBytes;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	/**
	 * Returns the key password, null when none is stored.
	 */
	public String getPassword() throws CryptoException {
		// Empty counts the same as null, matching setPassword, which stores null for both.
		return StringUtilities.isEmpty(encryptedPassword) ? null : AESEncryptor.getInstance().decrypt(encryptedPassword);
	}

	/**
	 * Stores the key password encrypted; null or empty stores no password.
	 */
	public void setPassword(String password) throws CryptoException {
		// An empty password is not encrypted, so storing "" and reading it back yields null, not
		// "".
		this.encryptedPassword = StringUtilities.isEmpty(password) ? null : AESEncryptor.getInstance().encrypt(password);
	}

	/**
	 * Looks only at the encrypted form, so it needs no decryption and throws no CryptoException.
	 */
	public boolean isPasswordStored() {
		return !StringUtilities.isEmpty(encryptedPassword);
	}

	public byte[] getKeyBytes() throws CryptoException {
		// Unlike the password, only null counts as missing here; an empty string still goes to
		// decryptBytes.
		return encryptedKeyBytes == null ? null : AESEncryptor.getInstance().decryptBytes(encryptedKeyBytes);
	}

	public void setKeyBytes(byte[] keyBytes) throws CryptoException {
		// An empty array is encrypted and stored, not turned into null as an empty password is.
		this.encryptedKeyBytes = keyBytes == null ? null : AESEncryptor.getInstance().encryptBytes(keyBytes);
	}
}
