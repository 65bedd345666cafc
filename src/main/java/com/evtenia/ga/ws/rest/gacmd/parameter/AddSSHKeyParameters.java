package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Options for adding an SSH key; file is the Base64 text of the key file and storeKeyPassword is
 * sent as text.
 */
public class AddSSHKeyParameters {

	private String keyName = null;
	private String keyType = null;
	/**
	 * The key password is held as plain text in this object.
	 */
	private String keyPassword = null;
	/**
	 * Kept as text, so null (not sent) stays distinct from "false".
	 */
	private String storeKeyPassword = null;
	/**
	 * Base64 text of the whole key file. The object holds it as a single string in memory.
	 */
	private String file = null;
	private String keyVault = null;
	private String domain = null;

	public String getKeyName() {
		return this.keyName;
	}

	public String getKeyType() {
		return this.keyType;
	}

	public String getKeyPassword() {
		return this.keyPassword;
	}

	public String getStoreKeyPassword() {
		return this.storeKeyPassword;
	}

	public String getFile() {
		return this.file;
	}

	public String getKeyVault() {
		return this.keyVault;
	}

	public String getDomain() {
		return this.domain;
	}
}
