/*
 * Holds the options for turning a folder into an encrypted one, as a plain mutable bean with a
 * no-argument constructor and a getter and setter per field, so it can be filled field by field.
 * Nothing is checked or derived here; each getter returns exactly what was last set, or the
 * field's initial value.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ActivateEncryptedFoldersParameters {

	private String folderPath = null;
	/**
	 * Boxed flags start false rather than null, so a request that never sets them reads as no
	 * folder creation and no content encryption; a caller can still set null, so readers must
	 * handle that before unboxing.
	 */
	private Boolean createFolder = false;
	private String keyGeneration = null;
	private String encryptionKey = null;
	private String seedUUID = null;
	private Boolean encryptContents = false;
	/**
	 * Backup is the only flag here starting true: unless set otherwise, a backup is requested.
	 */
	private Boolean createBackup = true;
	private String backupFolderPath = null;
	private String backupCompression = null;

	public ActivateEncryptedFoldersParameters() {

	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public Boolean getCreateFolder() {
		return createFolder;
	}

	public void setCreateFolder(Boolean createFolder) {
		this.createFolder = createFolder;
	}

	public String getKeyGeneration() {
		return keyGeneration;
	}

	public void setKeyGeneration(String keyGeneration) {
		this.keyGeneration = keyGeneration;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public String getSeedUUID() {
		return seedUUID;
	}

	public void setSeedUUID(String seedUUID) {
		this.seedUUID = seedUUID;
	}

	public Boolean getEncryptContents() {
		return encryptContents;
	}

	public void setEncryptContents(Boolean encryptContents) {
		this.encryptContents = encryptContents;
	}

	public Boolean getCreateBackup() {
		return createBackup;
	}

	public void setCreateBackup(Boolean createBackup) {
		this.createBackup = createBackup;
	}

	public String getBackupFolderPath() {
		return backupFolderPath;
	}

	public void setBackupFolderPath(String backupFolderPath) {
		this.backupFolderPath = backupFolderPath;
	}

	public String getBackupCompression() {
		return backupCompression;
	}

	public void setBackupCompression(String backupCompression) {
		this.backupCompression = backupCompression;
	}

}
