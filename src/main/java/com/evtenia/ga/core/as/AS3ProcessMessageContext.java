package com.evtenia.ga.core.as;

/**
 * The decryption settings for processing one AS3 message: the key vault (and its domain) and the
 * key that decrypts the message, or the recipient's key.
 */
public class AS3ProcessMessageContext {

	private String decryptionKeyVault = null;
	private int decryptionKeyVaultDomainID = 0;
	private String decryptionKeyName = null;
	private String decryptionKeyPassword = null;
	private String recipientDecryptionKeyName = null;

	public String getDecryptionKeyVault() {
		return decryptionKeyVault;
	}

	public void setDecryptionKeyVault(String decryptionKeyVault) {
		this.decryptionKeyVault = decryptionKeyVault;
	}

	public int getDecryptionKeyVaultDomainID() {
		return decryptionKeyVaultDomainID;
	}

	public void setDecryptionKeyVaultDomainID(int decryptionKeyVaultDomainID) {
		this.decryptionKeyVaultDomainID = decryptionKeyVaultDomainID;
	}

	public String getDecryptionKeyName() {
		return decryptionKeyName;
	}

	public void setDecryptionKeyName(String decryptionKeyName) {
		this.decryptionKeyName = decryptionKeyName;
	}

	public String getDecryptionKeyPassword() {
		return decryptionKeyPassword;
	}

	public void setDecryptionKeyPassword(String decryptionKeyPassword) {
		this.decryptionKeyPassword = decryptionKeyPassword;
	}

	public String getRecipientDecryptionKeyName() {
		return recipientDecryptionKeyName;
	}

	public void setRecipientDecryptionKeyName(String recipientDecryptionKeyName) {
		this.recipientDecryptionKeyName = recipientDecryptionKeyName;
	}
}
