package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Names the PGP key to export.
 */
public class ExportPGPParameters {

	/**
	 * All four stay null when not sent.
	 */
	private String keyName = null;
	private String keyType = null;
	private String domain = null;
	private String keyVault = null;

	public String getKeyName() {
		return this.keyName;
	}

	public String getKeyType() {
		return this.keyType;
	}

	public String getDomain() {
		return this.domain;
	}

	public String getKeyVault() {
		return this.keyVault;
	}
}
