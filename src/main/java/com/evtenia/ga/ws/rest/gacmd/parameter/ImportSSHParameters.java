package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * SSH key import options; storeKeyPassword stays null when not sent, so the action keeps its
 * default.
 */
public class ImportSSHParameters extends ImportParameters {

	private String keyName = null;
	private String keyType = null;
	private String keyPassword = null;
	/**
	 * Boxed, so getStoreKeyPassword may return null, and unboxing it directly throws
	 * NullPointerException.
	 */
	private Boolean storeKeyPassword = null;
	private String keyVault = null;

	public String getKeyName() {
		return this.keyName;
	}

	public String getKeyType() {
		return this.keyType;
	}

	public String getKeyPassword() {
		return this.keyPassword;
	}

	public Boolean getStoreKeyPassword() {
		return this.storeKeyPassword;
	}

	public String getKeyVault() {
		return this.keyVault;
	}
}
