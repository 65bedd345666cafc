package com.evtenia.ga.data.db.kms.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A PGP key of a key vault. The passphrase is held encrypted with the system key, the way it is
 * stored.
 */
public class PGPKeyVO implements Serializable {

	private static final long serialVersionUID = 453725101581279458L;

	private String keyId = null;
	private String vaultId = null;
	private String name = null;
	private String description = null;
	private KeyVaultKeyType keyType = null;
	/**
	 * A field separate from keyId; PGPKeyDAO has a getDetails overload for each of the two.
	 */
	private String pgpKeyId = null;
	private String pgpUser = null;
	private String fingerprint = null;
	private PGPAsymmetricAlgorithms algorithm = null;
	/**
	 * Both sizes are 0 until they are set; 0 is the int default here, not a measured size.
	 */
	private int signingKeySize = 0;
	private int encryptionKeySize = 0;
	/**
	 * These three ints are held exactly as given; this class reads no meaning from them.
	 */
	private int encryptionAlgorithms = 0;
	private int hashAlgorithms = 0;
	private int compressionAlgorithms = 0;
	private Timestamp expiresOn = null;
	/**
	 * Only the encrypted text is a field, so serializing this object never carries the plain
	 * passphrase; getUnencryptedPassphrase decrypts it on demand.
	 */
	private String encryptedPassphrase = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public String getKeyId() {
		return this.keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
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

	public String getPgpKeyId() {
		return this.pgpKeyId;
	}

	public void setPgpKeyId(String pgpKeyId) {
		this.pgpKeyId = pgpKeyId;
	}

	public String getPgpUser() {
		return this.pgpUser;
	}

	public void setPgpUser(String pgpUser) {
		this.pgpUser = pgpUser;
	}

	public String getFingerprint() {
		return this.fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public PGPAsymmetricAlgorithms getAlgorithm() {
		return this.algorithm;
	}

	public void setAlgorithm(PGPAsymmetricAlgorithms algorithm) {
		this.algorithm = algorithm;
	}

	public int getSigningKeySize() {
		return this.signingKeySize;
	}

	public void setSigningKeySize(int signingKeySize) {
		this.signingKeySize = signingKeySize;
	}

	public int getEncryptionKeySize() {
		return this.encryptionKeySize;
	}

	public void setEncryptionKeySize(int encryptionKeySize) {
		this.encryptionKeySize = encryptionKeySize;
	}

	public int getEncryptionAlgorithms() {
		return this.encryptionAlgorithms;
	}

	public void setEncryptionAlgorithms(int encryptionAlgorithms) {
		this.encryptionAlgorithms = encryptionAlgorithms;
	}

	public int getHashAlgorithms() {
		return this.hashAlgorithms;
	}

	public void setHashAlgorithms(int hashAlgorithms) {
		this.hashAlgorithms = hashAlgorithms;
	}

	public int getCompressionAlgorithms() {
		return this.compressionAlgorithms;
	}

	public void setCompressionAlgorithms(int compressionAlgorithms) {
		this.compressionAlgorithms = compressionAlgorithms;
	}

	public Timestamp getExpiresOn() {
		return this.expiresOn;
	}

	public void setExpiresOn(Timestamp expiresOn) {
		this.expiresOn = expiresOn;
	}

	public String getEncryptedPassphrase() {
		return this.encryptedPassphrase;
	}

	public void setEncryptedPassphrase(String encryptedPassphrase) {
		this.encryptedPassphrase = encryptedPassphrase;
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
	 * Uses the same emptiness test as getUnencryptedPassphrase, so a key with a stored password is
	 * always one whose passphrase is decrypted rather than returned as null.
	 */
	public boolean isPasswordStored() {
		return !StringUtilities.isEmpty(encryptedPassphrase);
	}

	/**
	 * Returns the passphrase, null when none is stored.
	 */
	public String getUnencryptedPassphrase() throws CryptoException {
		// Decrypts again on every call using the shared AESEncryptor instance; stored text that
		// will not decrypt surfaces as CryptoException, not as null.
		return StringUtilities.isEmpty(encryptedPassphrase) ? null : AESEncryptor.getInstance().decrypt(encryptedPassphrase);
	}
}
