package com.evtenia.dpa.crypto.x509;

// SKELETON
public enum KeyStoreEntryType
{
	CERTIFICATE, PRIVATEKEY;
}
