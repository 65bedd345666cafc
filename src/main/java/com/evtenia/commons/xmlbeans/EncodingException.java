package com.evtenia.commons.xmlbeans;

// SKELETON
public class EncodingException extends Exception {
	public EncodingException() { super(); }
	public EncodingException(String m) { super(m); }
	public EncodingException(String m, Throwable t) { super(m, t); }
	public EncodingException(Throwable t) { super(t); }
}
