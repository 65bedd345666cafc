package com.evtenia.ga.data.db.kms.cert;

import java.io.Serializable;
import java.util.Date;

/**
 * A certificate that expires soon, from a key vault or a file key store, for the expiry alerts.
 */
public class ExpiringCertificateKeyVO implements Serializable {

	private static final long serialVersionUID = 561817502038915567L;

	private String name = null;
	private String subject = null;
	private Date expiresOn = null;
	/**
	 * vaultName and keyStoreName record which source the certificate came from, a key vault or a
	 * file key store; the comparator reads neither of them.
	 */
	private String vaultName = null;
	private String keyStoreName = null;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getExpiresOn() {
		return this.expiresOn;
	}

	public void setExpiresOn(Date expiresOn) {
		this.expiresOn = expiresOn;
	}

	public String getVaultName() {
		return this.vaultName;
	}

	public void setVaultName(String vaultName) {
		this.vaultName = vaultName;
	}

	public String getKeyStoreName() {
		return this.keyStoreName;
	}

	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = keyStoreName;
	}
}
