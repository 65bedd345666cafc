package com.evtenia.commons.crypto;

// SKELETON
public class CryptoException extends Exception {
	public CryptoException() { super(); }
	public CryptoException(String m) { super(m); }
	public CryptoException(String m, Throwable t) { super(m, t); }
	public CryptoException(Throwable t) { super(t); }
}
