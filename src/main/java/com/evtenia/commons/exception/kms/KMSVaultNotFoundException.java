package com.evtenia.commons.exception.kms;

// SKELETON
public class KMSVaultNotFoundException extends KMSException {
	public KMSVaultNotFoundException() { super(); }
	public KMSVaultNotFoundException(String m) { super(m); }
	public KMSVaultNotFoundException(String m, Throwable t) { super(m, t); }
	public KMSVaultNotFoundException(Throwable t) { super(t); }
}
