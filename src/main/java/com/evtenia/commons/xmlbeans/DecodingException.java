package com.evtenia.commons.xmlbeans;

// SKELETON
public class DecodingException extends Exception {
	public DecodingException() { super(); }
	public DecodingException(String m) { super(m); }
	public DecodingException(String m, Throwable t) { super(m, t); }
	public DecodingException(Throwable t) { super(t); }
}
