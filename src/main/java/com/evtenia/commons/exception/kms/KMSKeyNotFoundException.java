package com.evtenia.commons.exception.kms;

// SKELETON
public class KMSKeyNotFoundException extends KMSException {
	public KMSKeyNotFoundException() { super(); }
	public KMSKeyNotFoundException(String m) { super(m); }
	public KMSKeyNotFoundException(String m, Throwable t) { super(m, t); }
	public KMSKeyNotFoundException(Throwable t) { super(t); }
}
