/*
 * Holds the options for exporting a certificate key: key name, export type, key password, domain
 * and key vault. All are Strings starting null, with plain accessors and no parsing, so exportType
 * is kept as raw text and no check on its value or on the password is made here.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ExportCertificateParameters {
	
	private String keyName = null;
	private String exportType = null;
	private String keyPassword = null;
	private String domain = null;
	private String keyVault = null;

	public ExportCertificateParameters() {
		
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getExportType() { 
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getKeyVault() {
		return keyVault;
	}

	public void setKeyVault(String keyVault) {
		this.keyVault = keyVault;
	}

}
