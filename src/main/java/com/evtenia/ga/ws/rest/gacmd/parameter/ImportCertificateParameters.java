/*
 * Extends ImportParameters with the settings specific to importing a certificate key, adding plain
 * accessors for its own fields without overriding anything inherited.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportCertificateParameters extends ImportParameters {

	private String keyName = null;
	private String fileFormat = null;
	/**
	 * keyTypes is a single String, not a list; splitting several types within it is not handled
	 * here.
	 */
	private String keyTypes = null;
	private String keyPassword = null;
	/**
	 * Unlike the Boolean flags in the encrypted-folder classes, storeKeyPassword starts null, so
	 * an unset value is distinguishable from an explicit false.
	 */
	private Boolean storeKeyPassword = null;
	private String keyVault = null;

	public ImportCertificateParameters() {

	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getKeyTypes() {
		return keyTypes;
	}

	public void setKeyTypes(String keyTypes) {
		this.keyTypes = keyTypes;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public Boolean getStoreKeyPassword() {
		return storeKeyPassword;
	}

	public void setStoreKeyPassword(Boolean storeKeyPassword) {
		this.storeKeyPassword = storeKeyPassword;
	}

	public String getKeyVault() {
		return keyVault;
	}

	public void setKeyVault(String keyVault) {
		this.keyVault = keyVault;
	}

}
