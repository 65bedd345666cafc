package com.evtenia.ga.core.kms.key.ssh;

/**
 * Asks to store the passphrase of an SSH private key in the key vault.
 */
public class SSHKeyStorePassphraseRequest
{
	/**
	 * Both start null. keyId names the private key whose passphrase is to be kept.
	 */
	private String keyId=null;
	private String passphrase=null;

	public String getKeyId()
	{
		return keyId;
	}

	public void setKeyId(String keyId)
	{
		this.keyId=keyId;
	}

	public String getPassphrase()
	{
		return passphrase;
	}

	public void setPassphrase(String passphrase)
	{
		this.passphrase=passphrase;
	}
}
