package com.evtenia.dpa.crypto.ssh;

// SKELETON
public enum PublicKeyFormat
{
	OpenSSH, SecureShell;
}
