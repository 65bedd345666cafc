package com.evtenia.ga.core.kms.key.pgp;

/**
 * Asks to store the passphrase of a PGP secret key in the key vault.
 */
public class PGPKeyStorePassphraseRequest
{
	/**
	 * Both start null. keyId names the secret key whose passphrase is to be kept.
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
