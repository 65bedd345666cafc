package com.evtenia.ga.data.db.encfolders;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A folder whose files are encrypted at rest, with its encrypted folder key.
 */
public class EncryptedFolderVO implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 813467736712096025L;

	private int id = 0;
	private String uuid = null;
	private String path = null;
	/**
	 * Only the encrypted form of the folder key is held. It is not transient, so serialization
	 * carries it along.
	 */
	private String encryptedKey = null;
	private String createdBy = null;
	private Timestamp createdOn = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getEncryptedKey() {
		return this.encryptedKey;
	}

	public void setEncryptedKey(String encryptedKey) {
		this.encryptedKey = encryptedKey;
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
}
