package com.evtenia.dpa.crypto.x509;

/**
 * What a key store entry holds: a private key with its certificate chain, or a trusted
 * certificate.
 */
public enum KeyStoreEntryType
{
	/**
	 * getEntries gives PRIVATEKEY to every key entry and CERTIFICATE to every other entry.
	 */
	CERTIFICATE, PRIVATEKEY;
}
