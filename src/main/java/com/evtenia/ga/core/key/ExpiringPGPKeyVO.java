package com.evtenia.ga.core.key;

import java.util.Date;

/**
 * An OpenPGP key that expires within a requested period: its key id, user id (name), expiry
 * date and, for a key vault key, the vault's name.
 */
public class ExpiringPGPKeyVO {

	private String pgpKeyId = null;
	private String name = null;
	/**
	 * Null is allowed. ExpiringPGPKeyVOComparator places keys without a date last.
	 */
	private Date expiresOn = null;
	/**
	 * Null unless the key comes from a key vault.
	 */
	private String vaultName = null;

	public String getPgpKeyId() {
		return pgpKeyId;
	}

	public void setPgpKeyId(String pgpKeyId) {
		this.pgpKeyId = pgpKeyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getExpiresOn() {
		return expiresOn;
	}

	public void setExpiresOn(Date expiresOn) {
		this.expiresOn = expiresOn;
	}

	public String getVaultName() {
		return vaultName;
	}

	public void setVaultName(String vaultName) {
		this.vaultName = vaultName;
	}
}
