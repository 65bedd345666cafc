package com.evtenia.commons.io;

// SKELETON
public class SizeLimitExceededException extends java.io.IOException {
	public SizeLimitExceededException() { super(); }
	public SizeLimitExceededException(String m) { super(m); }
	public SizeLimitExceededException(String m, Throwable t) { super(m, t); }
	public SizeLimitExceededException(Throwable t) { super(t); }
}
