package com.evtenia.commons.exception.kms;

// SKELETON
public class KMSKeyPasswordRequiredException extends KMSException {
	public KMSKeyPasswordRequiredException() { super(); }
	public KMSKeyPasswordRequiredException(String m) { super(m); }
	public KMSKeyPasswordRequiredException(String m, Throwable t) { super(m, t); }
	public KMSKeyPasswordRequiredException(Throwable t) { super(t); }
}
