package com.evtenia.ga.data.db.mek;

import java.sql.Timestamp;
import java.util.Base64;

/**
 * A master encryption key: an internal key, stored encrypted (as Base64 text in the database), or
 * an external one that a class on the class path supplies.
 */
public class MasterEncryptionKeyVO {

	/**
	 * Unlike the other value objects here, this class is not Serializable.
	 */
	private int id = 0;
	private String alias = null;
	private MasterEncryptionKeyType type = null;
	private byte[] encryptedMEK = null;
	private String classpath = null;
	private String fingerprint = null;
	private String createdBy = null;
	private Timestamp createdOn = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public MasterEncryptionKeyType getType() {
		return this.type;
	}

	public void setType(MasterEncryptionKeyType type) {
		this.type = type;
	}

	/**
	 * Returns the held array itself, not a copy, so changes to it change this object.
	 */
	public byte[] getEncryptedMEK() {
		return this.encryptedMEK;
	}

	public void setEncryptedMEK(byte[] encryptedMEK) {
		this.encryptedMEK = encryptedMEK;
	}

	public String getClasspath() {
		return this.classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	public String getFingerprint() {
		return this.fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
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

	/**
	 * Takes the encrypted key as the Base64 text it is stored as.
	 */
	public void setEncryptedMEK(String encryptedMEK) {
		// Null stays null; for example, "AQID" becomes the bytes 1, 2, 3. The basic decoder throws
		// IllegalArgumentException on invalid Base64, including line-wrapped MIME text.
		this.encryptedMEK = encryptedMEK == null ? null : Base64.getDecoder().decode(encryptedMEK);
	}
}
