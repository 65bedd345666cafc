package com.evtenia.commons.exception.kms;

// SKELETON
public class KMSException extends Exception {
	public KMSException() { super(); }
	public KMSException(String m) { super(m); }
	public KMSException(String m, Throwable t) { super(m, t); }
	public KMSException(Throwable t) { super(t); }
}
