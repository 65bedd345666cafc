/*
 * Holds the inputs for importing PGP keys: an ASC file, public and secret key ring files, a domain
 * and a key vault. Unlike the import option classes around it, it does not extend
 * ImportParameters, and every field is a String starting null; nothing checks which file fields
 * are filled or whether they agree.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportPGPParameters {
	
	private String ascFile = null;
	private String publicKeyRingFile = null;
	private String secretKeyRingFile = null;
	private String domain = null;
	private String keyVault = null;

	public ImportPGPParameters() {
		
	}

	public String getAscFile() {
		return ascFile;
	}

	public void setAscFile(String ascFile) {
		this.ascFile = ascFile;
	}

	public String getPublicKeyRingFile() {
		return publicKeyRingFile;
	}

	public void setPublicKeyRingFile(String publicKeyRingFile) {
		this.publicKeyRingFile = publicKeyRingFile;
	}

	public String getSecretKeyRingFile() {
		return secretKeyRingFile;
	}

	public void setSecretKeyRingFile(String secretKeyRingFile) {
		this.secretKeyRingFile = secretKeyRingFile;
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
