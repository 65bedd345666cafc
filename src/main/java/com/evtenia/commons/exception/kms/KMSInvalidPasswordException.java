package com.evtenia.commons.exception.kms;

// SKELETON
public class KMSInvalidPasswordException extends KMSException {
	public KMSInvalidPasswordException() { super(); }
	public KMSInvalidPasswordException(String m) { super(m); }
	public KMSInvalidPasswordException(String m, Throwable t) { super(m, t); }
	public KMSInvalidPasswordException(Throwable t) { super(t); }
}
