package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Names the SSH key to export and the format to export it in.
 */
public class ExportSSHParameter {

	private String keyName = null;
	private String keyType = null;
	/**
	 * Text as sent; null when left out.
	 */
	private String format = null;
	private String domain = null;
	private String keyVault = null;

	public String getKeyName() {
		return this.keyName;
	}

	public String getKeyType() {
		return this.keyType;
	}

	public String getFormat() {
		return this.format;
	}

	public String getDomain() {
		return this.domain;
	}

	public String getKeyVault() {
		return this.keyVault;
	}
}
