package com.evtenia.dpa.crypto.ssh;

// SKELETON
public enum PrivateKeyEncryptionAlgorithms
{
	AES128, UNKNOWN;
}
