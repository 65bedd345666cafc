package com.evtenia.commons.crypto;

// SKELETON
public class AlgorithmNotSupportedException extends CryptoException {
	public AlgorithmNotSupportedException() { super(); }
	public AlgorithmNotSupportedException(String m) { super(m); }
	public AlgorithmNotSupportedException(String m, Throwable t) { super(m, t); }
	public AlgorithmNotSupportedException(Throwable t) { super(t); }
}
