package com.evtenia.ga.core.kms.key.pgp;

/**
 * Extends the store request with the new passphrase, its confirmation and whether to keep it
 * stored; this class does not compare the two entries.
 */
public class PGPKeyChangePassphraseRequest extends PGPKeyStorePassphraseRequest
{
	private String newPassphrase=null;
	private String confirmNewPassphrase=null;
	/**
	 * Defaults to false, so a passphrase is not stored unless the caller sets this.
	 */
	private boolean storePassphrase=false;

	/**
	 * @return the newPassphrase
	 */
	public String getNewPassphrase() {
		return newPassphrase;
	}

	/**
	 * @param newPassphrase the newPassphrase to set
	 */
	public void setNewPassphrase(String newPassphrase) {
		this.newPassphrase = newPassphrase;
	}

	/**
	 * @return the confirmNewPassphrase
	 */
	public String getConfirmNewPassphrase() {
		return confirmNewPassphrase;
	}

	/**
	 * @param confirmNewPassphrase the confirmNewPassphrase to set
	 */
	public void setConfirmNewPassphrase(String confirmNewPassphrase) {
		this.confirmNewPassphrase = confirmNewPassphrase;
	}

	/**
	 * @return the storePassphrase
	 */
	public boolean isStorePassphrase() {
		return storePassphrase;
	}

	/**
	 * @param storePassphrase the storePassphrase to set
	 */
	public void setStorePassphrase(boolean storePassphrase) {
		this.storePassphrase = storePassphrase;
	}
}
