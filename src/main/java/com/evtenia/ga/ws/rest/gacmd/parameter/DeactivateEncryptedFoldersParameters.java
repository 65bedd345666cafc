/*
 * Holds the options for deactivating an encrypted folder as a mutable bean with a getter and
 * setter per field and no validation.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class DeactivateEncryptedFoldersParameters {
	
	private String folderPath = null;
	/**
	 * Decryption and backup both default to true, so a request that sets only the folder path asks
	 * for decrypted contents and a backup; the backup path and compression stay null until set.
	 */
	private Boolean decryptContents = true;
	private Boolean createBackup = true;
	private String backupFolderPath = null;
	private String backupCompression = null;
	
	public DeactivateEncryptedFoldersParameters() {
		
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public Boolean getDecryptContents() {
		return decryptContents;
	}

	public void setDecryptContents(Boolean decryptContents) {
		this.decryptContents = decryptContents;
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
