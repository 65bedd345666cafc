/*
 * Holds the key vault and domain for an SSH key deletion; both start null and are stored and
 * returned unchecked.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class DeleteSSHKeyParameters {

	private String keyVault = null;
	private String domain = null;

	public DeleteSSHKeyParameters() {

	}

	public String getKeyVault() {
		return keyVault;
	}

	public void setKeyVault(String keyVault) {
		this.keyVault = keyVault;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

}
